/*
 * Application entry point. In onCreate it stores itself as the shared instance, then sets up the
 * image loader context, the Weixin API object, image compression and JMessage. The companion reads
 * the back end address from resources and reports whether the app is in the foreground. That flag
 * comes from a counter of started activities, which the lifecycle callbacks registered here keep
 * up to date.
 */
package com.dorvino.phone.base

import android.app.Activity
import android.app.Application
import android.majiaqi.lib.XConf
import android.os.Bundle
import cn.jpush.im.android.api.JMessageClient
import com.dorvino.phone.R
import com.dorvino.phone.bean.LocationInfo
import com.dorvino.phone.config.Config
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.umeng.socialize.PlatformConfig
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zxy.tiny.Tiny

class App : Application() {

    companion object {
        private lateinit var instance: App
        lateinit var wxApi: IWXAPI
            private set
        /**
         * Goes up on each onActivityStarted and down on each onActivityStopped. Going from
         * activity A to B, B's start makes it 2 before A's stop brings it back to 1, so
         * isForeground stays true throughout the switch.
         */
        private var startedActivities = 0
        private var locationInfo: LocationInfo? = null

        /**
         * The back end's address from the base_url setting, without a trailing slash.
         */
        fun buildBaseUrl(): String = instance.getString(R.string.base_url).trimEnd('/')

        /**
         * True while one of the app's activities is on screen.
         */
        fun isForeground(): Boolean = startedActivities > 0

        fun setLocationInfo(info: LocationInfo) {
            locationInfo = info
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, because buildBaseUrl reads resources through instance, and the lateinit
        // property throws if it is read before this assignment.
        instance = this
        XConf.context = this
        wxApi = WXAPIFactory.createWXAPI(this, Config.wxAppId)
        PlatformConfig.setWeixin(Config.wxAppId, "")
        Tiny.getInstance().init(this)
        JMessageClient.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
