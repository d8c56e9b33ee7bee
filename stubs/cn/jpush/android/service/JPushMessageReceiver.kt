// Stand-in for JPush's JPushMessageReceiver: turns the broadcasts sent by JPushInterface into
// callbacks. The app subclasses it and declares the subclass in its manifest (see JPushInterface).
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {
    /**
     * Only the message and alias-result broadcasts reach callbacks here; the JPush SDK's receiver
     * also reports registration, connection and notification events through further callbacks.
     */
    final override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            JPushInterface.ACTION_MESSAGE_RECEIVED -> onMessage(context, CustomMessage().apply {
                title = intent.getStringExtra(JPushInterface.EXTRA_TITLE)
                message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)
                extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
            })
            JPushInterface.ACTION_ALIAS_RESULT -> onAliasOperatorResult(
                context,
                JPushMessage(
                    intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                    intent.getStringExtra(JPushInterface.EXTRA_ALIAS),
                    intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0)
                )
            )
        }
    }

    open fun onMessage(context: Context, message: CustomMessage) {}

    open fun onAliasOperatorResult(context: Context, message: JPushMessage) {}
}
