// Stand-in for JMessage's Message, written from the app's callers: one user's copy of a group
// message. The sender's copy (direct = send) is the object the app created and sent; every other
// member gets a copy of his own (direct = receive, its own id) when the message is delivered.
// createTime is stamped again when the send succeeds, strictly increasing across the process.
package cn.jpush.im.android.api.model

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.MessageContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.enums.ConversationType
import cn.jpush.im.android.api.enums.MessageDirect
import cn.jpush.im.api.BasicCallback

class Message internal constructor(
    val id: Int,
    val fromUser: UserInfo,
    val content: MessageContent,
    val direct: MessageDirect,
    /** Always a GroupInfo here. */
    val targetInfo: Any,
    createTime: Long
) {
    internal enum class Status { CREATED, SENDING, SENT, FAILED, CANCELLED }

    val contentType: ContentType get() = content.contentType
    val targetType: ConversationType get() = ConversationType.group
    var createTime: Long = createTime
        internal set

    internal var status = if (direct == MessageDirect.send) Status.CREATED else Status.SENT
    internal var sendCompleteCallback: BasicCallback? = null

    /** Called on the main Looper when JMessageClient.sendMessage(this, …) has finished. */
    fun setOnSendCompleteCallback(callback: BasicCallback) {
        sendCompleteCallback = callback
    }

    /**
     * Stops a send that has not finished yet (sendMessage does its work in a task posted on the main
     * Looper): the message is then neither stored nor delivered, and the send-complete callback gets
     * JMessageClient.SEND_CANCELLED. Returns false when there was nothing left to cancel.
     */
    fun cancelSend(): Boolean = JMessageClient.cancelSend(this)
}
