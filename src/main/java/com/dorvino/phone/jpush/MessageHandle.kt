/*
 * Handles JPush custom messages and alias registration through one lazily created shared instance.
 * A string message is parsed as PushMsg JSON and posted on the event bus as a DoctorLoginEvent,
 * but only when the stored login type is "0". Any parse failure shows a toast instead. onResisted
 * registers the device's ANDROID_ID as the push alias through TagAliasOperatorHelper.
 */
package com.dorvino.phone.jpush

import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.tools.other.ToastHelper
import android.provider.Settings
import android.text.TextUtils
import cn.jpush.android.api.CustomMessage
import com.dorvino.phone.bean.event.DoctorLoginEvent
import com.dorvino.phone.config.Config
import com.google.gson.Gson
import kotlin.LazyThreadSafetyMode

class MessageHandle {

    companion object {
        /**
         * SYNCHRONIZED mode makes concurrent first callers share a single instance.
         */
        val instances: MessageHandle by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MessageHandle()
        }
    }

    fun processCustomMessage(message: CustomMessage) {

    }

    fun processCustomMessage(message: String?) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        try {
            // If no login type is stored, the default "" skips posting.
            val loginType = Config.SP.get("login_type", "") as String
            if (TextUtils.equals(loginType, "0")) {
                val pushMsg = Gson().fromJson(message, PushMsg::class.java)
                // A null parse result or missing fields become empty strings, so the event never
                // carries null.
                BusProvider.getBus().post(
                    DoctorLoginEvent(
                        pushMsg?.loginStatus ?: "",
                        pushMsg?.doctorId ?: ""
                    )
                )
            }

        } catch (e: Exception) {
            ToastHelper.DEFAULT.show("自定义消息解析：" + e.message)
        }
    }

    fun onResisted() {
        val bean: TagAliasOperatorHelper.TagAliasBean = TagAliasOperatorHelper.TagAliasBean()
        val alias: String = Settings.Secure.getString(XConf.context.contentResolver, Settings.Secure.ANDROID_ID)
        bean.action = TagAliasOperatorHelper.ACTION_SET
        // The counter is incremented before use, so each request carries a new sequence number.
        TagAliasOperatorHelper.sequence++
        bean.alias = alias
        bean.aliasAction = true
        TagAliasOperatorHelper.instance.handleAction(TagAliasOperatorHelper.sequence, bean)
    }
}
