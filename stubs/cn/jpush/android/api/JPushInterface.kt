// Stand-in for the JPush client API, kept in-process: setAlias stores the alias on the device and
// reports the result; a "push" is a local broadcast (sendLocalCustomMessage) to the app's
// JPushMessageReceiver subclass, which its manifest declares with an intent-filter for
// ACTION_MESSAGE_RECEIVED and ACTION_ALIAS_RESULT. pushToAlias is the JPush server's push to an
// alias, as the app's back end (stubs/backend) calls it: it reaches this device when its alias matches.
package cn.jpush.android.api

import android.content.Context
import android.content.Intent

object JPushInterface {
    const val ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED"
    const val ACTION_ALIAS_RESULT = "cn.jpush.android.intent.ALIAS_RESULT"
    const val EXTRA_TITLE = "cn.jpush.android.TITLE"
    const val EXTRA_MESSAGE = "cn.jpush.android.MESSAGE"
    const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"
    const val EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE"
    const val EXTRA_ALIAS = "cn.jpush.android.ALIAS"
    const val EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE"
    private const val PREFS = "jpush"
    /** The device that set its alias (the app's context), for pushToAlias. */
    private var device: Context? = null

    /** Stores [alias] (SharedPreferences "jpush", key "alias") and broadcasts the result for [sequence]. */
    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String) {
        device = context.applicationContext
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply()
        context.sendBroadcast(
            Intent(ACTION_ALIAS_RESULT).setPackage(context.packageName)
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putExtra(EXTRA_ALIAS, alias)
                .putExtra(EXTRA_ERROR_CODE, 0)
        )
    }

    /** Delivers [message] to the app's push receiver as a broadcast, as a server push would. */
    @JvmStatic
    fun sendLocalCustomMessage(context: Context, message: CustomMessage) {
        context.sendBroadcast(
            Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.packageName)
                .putExtra(EXTRA_TITLE, message.title)
                .putExtra(EXTRA_MESSAGE, message.message)
                .putExtra(EXTRA_EXTRA, message.extra)
        )
    }

    /** The server's push of a custom message to the device with [alias]; a device with another alias gets nothing. */
    @JvmStatic
    fun pushToAlias(alias: String, message: String) {
        val context = device ?: return
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("alias", null) != alias) return
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            sendLocalCustomMessage(context, CustomMessage().also { it.message = message })
        }
    }
}
