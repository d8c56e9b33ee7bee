/*
 * Creates new sending options on each call, with read receipts, offline retention and notification
 * display enabled.
 */
package com.dorvino.phone.im

import cn.jpush.im.android.api.options.MessageSendingOptions

internal object MessageSendingOptionsFactory : ()-> MessageSendingOptions {
    override fun invoke(): MessageSendingOptions {
        return MessageSendingOptions().apply {
            setNeedReadReceipt(true)//需要已读回执
            setRetainOffline(true)//离线存储
            setShowNotification(true)
        }
    }
}
