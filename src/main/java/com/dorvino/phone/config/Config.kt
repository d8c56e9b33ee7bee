/*
 * Holds app-wide constants and small helpers: string keys, page URLs built from
 * App.buildBaseUrl(), a check on system location services, a preference wrapper bound to one file,
 * a shared video cache proxy, and fixed label lists for pickers. The Location, SP and Cache
 * helpers all read XConf.context, so they depend on it being set before their first use.
 */
package com.dorvino.phone.config

import android.content.Context
import android.location.LocationManager
import android.majiaqi.lib.XConf
import android.majiaqi.lib.tools.other.SPUtil
import com.dorvino.phone.base.App
import com.dorvino.phone.bean.Label
import com.danikula.videocache.HttpProxyCacheServer

class Config {

    companion object {
        const val imageMax : Int = 3
        //微信AppId
        const val wxAppId : String = "YOUR_WX_APP_ID"
        const val location: String = "location"
        const val account: String = "account"
        const val userId: String = "user_Id"
        const val password: String = "password"
        const val nickName: String = "nickname"
        const val vipStatus: String = "vipStatus"
        const val jAccount: String = "jMessage_account"
        const val inviteCode: String = "inviteCode"
        const val loginType : String = "login_type"

        /**
         * Built again on every read, so a later change in App.buildBaseUrl() shows up at once; a
         * base of B yields B/port/privacyRule.
         */
        val privacyRule  get() : String{
            return App.buildBaseUrl()+"/port/privacyRule"
        }

        val serviceRule get() : String {
            return App.buildBaseUrl()+"/port/getUserAgreement"
        }
    }

    object AD {
        /**
         * Starts empty and can be replaced by any caller; readers see whatever list was last
         * assigned.
         */
        var bannerData: List<String> = ArrayList<String>()
    }

    object Location {
        /**
         * Asks the system on every read, so it tracks the current setting; GPS off with network on
         * still gives true.
         */
        val isLocServiceEnable: Boolean
            get() {
                val locManager: LocationManager = XConf.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gps = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val network = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                return gps || network
            }
    }

    object SP {
        /**
         * Every SP call uses this one file, so clear() removes all keys written through put() and
         * leaves other preference files alone.
         */
        const val spFileName = "MzShare"

        fun put(key: String, value: Any) {
            SPUtil.putApply(XConf.context, key, value, spFileName)
        }

        /**
         * As an operator it allows Config.SP[key, default]; the result is Any?, so callers must
         * cast it themselves.
         */
        operator fun get(key: String, default: Any): Any? {
            return SPUtil.get(XConf.context, key, default, spFileName)
        }

        fun clear() {
            SPUtil.clear(XConf.context, spFileName)
        }
    }

    object Cache {
        /**
         * Created on the first read of proxy and reused afterwards, so every caller shares one
         * HttpProxyCacheServer.
         */
        private lateinit var proxyInstance: HttpProxyCacheServer

        private fun newProxy(): HttpProxyCacheServer {
            return HttpProxyCacheServer(XConf.context)
        }

        val proxy: HttpProxyCacheServer
            get() {
                if (!::proxyInstance.isInitialized) {
                    proxyInstance = newProxy()
                }
                return proxyInstance
            }
    }

    object Data {
        /**
         * Each call builds a fresh list, so a caller may edit it without touching the next
         * caller's copy.
         */
        fun sex() : MutableList<Label>{
            return mutableListOf<Label>(
                Label("0","女"),
                Label("1","男")
            )
        }

        fun YesOrNo() : MutableList<Label>{
            return mutableListOf<Label>(
                Label("1","是"),
                Label("0","否")
            )
        }

        fun nullOrNullable() : MutableList<Label>{
            return mutableListOf<Label>(
                Label("1","有"),
                Label("0","无")
            )
        }

        /**
         * All seven entries share the same first argument, so only their text tells them apart.
         */
        fun shitSituation() : MutableList<Label>{
            return mutableListOf<Label>(
                Label("","正常"),
                Label("","整体干"),
                Label("","大便头干"),
                Label("","稀"),
                Label("","粘"),
                Label("","球状便，不成型"),
                Label("","其他"),
            )
        }
    }
}
