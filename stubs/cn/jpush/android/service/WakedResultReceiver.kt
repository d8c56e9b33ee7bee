// Stand-in for JPush's WakedResultReceiver, written from the app's caller
// (jpush/MyWakedResultReceiver.kt): a broadcast that the app was woken becomes onWake(context, type).
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class WakedResultReceiver : BroadcastReceiver() {
    final override fun onReceive(context: Context, intent: Intent) {
        onWake(context, intent.getIntExtra(EXTRA_WAKE_TYPE, 0))
    }

    open fun onWake(context: Context?, wakeType: Int) {}

    companion object {
        private const val EXTRA_WAKE_TYPE = "cn.jpush.android.WAKE_TYPE"
    }
}
