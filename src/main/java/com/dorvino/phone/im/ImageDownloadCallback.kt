/*
 * Turns a finished image download for a chat message into an image-type MyMessage, appends it to
 * the activity's adapter and scrolls to the newest item. The entry keeps the source message's id
 * and sender and the jMessage_account value read from SP, and it stores the downloaded file's
 * absolute path as its content.
 */
package com.dorvino.phone.im

import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.callback.DownloadCompletionCallback
import cn.jpush.im.android.api.model.Message
import com.dorvino.phone.R
import java.io.File

internal class ImageDownloadCallback(
    private val activity: ClientActivity,
    private val sourceMessage: Message
) : DownloadCompletionCallback() {
    override fun onComplete(status: Int, desc: String?, file: File?) {
        // Status 0 with a file is the only success case; any other outcome drops the message
        // silently.
        if (status == 0 && file != null) {
            val content = file.absolutePath
            val msgId = sourceMessage.id
            val userName = sourceMessage.fromUser.userName//消息发送方的用户名
            val jMessage_account =
                com.dorvino.phone.config.Config.SP.get("jMessage_account", "") as String
            val message =
                MyMessage(msgId, userName, jMessage_account, content, "image", sourceMessage)
            // Adapter and RecyclerView changes are posted to the UI thread via runOnUiThread.
            activity.runOnUiThread {
                activity.mClientAdapter.append(message)
                activity.findViewById<RecyclerView>(R.id.messageView)
                    .smoothScrollToPosition(activity.mClientAdapter.itemCount - 1)
            }
        }
    }
}
