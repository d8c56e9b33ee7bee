/*
 * Starts LocationService on a boot-completed broadcast, but only while App.isForeground() is true;
 * other actions and a null intent are ignored.
 */
package com.dorvino.phone.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.dorvino.phone.base.App

/**
 * 开机广播时启动定位服务的Receiver
 */
class AutoStartReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        if (TextUtils.equals(intent.action, Intent.ACTION_BOOT_COMPLETED)) {
            if (App.isForeground()) {
                // A null context skips the start without error.
                context?.startService(Intent(context, LocationService::class.java))
            }
        }
    }
}
