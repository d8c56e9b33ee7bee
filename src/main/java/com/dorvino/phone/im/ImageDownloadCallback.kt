package com.dorvino.phone.im

import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.callback.DownloadCompletionCallback
import cn.jpush.im.android.api.model.Message
import com.dorvino.phone.R
import java.io.File
import kotlin.jvm.internal.Ref

internal class ImageDownloadCallback(
    private val activity: ClientActivity,
    private val contentRef: Ref.ObjectRef<String?>,
    private val messageRef: Ref.ObjectRef<MyMessage?>,
    private val sourceMessage: Message
) : DownloadCompletionCallback() {
    override fun onComplete(status: Int, desc: String?, file: File?) {
        // Only status 0 with a file counts as success; any other result adds nothing to the list.
        if (status == 0 && file != null) {
            contentRef.element = file.absolutePath
            val account = sourceMessage.id
            val userName = sourceMessage.fromUser.userName//消息发送方的用户名
            val jMessage_account =
                com.dorvino.phone.config.Config.SP.get("jMessage_account", "") as String
            // Assigned just above, so it is non-null here.
            val content = contentRef.element!!
            // The caller shares these refs and sees the message built here.
            messageRef.element =
                MyMessage(account, userName, jMessage_account, content, "image", sourceMessage)
            // The adapter and RecyclerView must only be changed on the UI thread.
            activity.runOnUiThread {
                activity.mClientAdapter.append(messageRef.element!!)
                activity.findViewById<RecyclerView>(R.id.messageView)
                    .smoothScrollToPosition(activity.mClientAdapter.itemCount - 1)
            }
        }
    }
}
