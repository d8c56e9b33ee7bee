package com.dorvino.phone.jpush

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.service.JPushMessageReceiver

/**
 * Receives JPush custom messages and hands their text to MessageHandle.
 */
class PushMessageReceiver : JPushMessageReceiver() {
    override fun onMessage(context: Context, message: CustomMessage) {
        MessageHandle.instances.processCustomMessage(message.message)
    }
}
