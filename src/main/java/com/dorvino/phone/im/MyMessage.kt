/*
 * Wraps a JMessage Message with its sender, receiver, content and type; msg holds text for text
 * messages and a file path for images.
 */
package com.dorvino.phone.im

import android.text.TextUtils

import cn.jpush.im.android.api.model.Message

import com.dorvino.phone.config.Config

data class MyMessage (var msgId: Int, var from: String //发送人  userId
                      , var to: String, //接收人  userId
                      var msg: String, //文本消息  图片路径
                      var msgType: String,
                      var message: Message
) {
    companion object {
        const val TextType = "text"
        const val ImageType = "image"
    }

    /**
     * Compared with the stored jMessage_account on every read, so a change of login is reflected.
     */
    val isSelf
        get() = TextUtils.equals(from, Config.SP.get("jMessage_account", "") as String)

    val isText
        get() = TextUtils.equals(msgType, TextType)
}
