/*
 * Dialog button listener that cancels the sending of the given picture message; it does nothing
 * when the message is null.
 */
package com.dorvino.phone.im

import android.content.DialogInterface

import cn.jpush.im.android.api.model.Message

internal class SendPicMessageCancelListener(private val message: Message?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        message?.cancelSend()
    }
}
