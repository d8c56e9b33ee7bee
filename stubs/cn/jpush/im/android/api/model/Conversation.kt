// Stand-in for JMessage's Conversation, written from the app's callers: the logged-in user's own
// history of one group, oldest first.
package cn.jpush.im.android.api.model

import cn.jpush.im.android.api.JMessageClient

class Conversation internal constructor() {
    internal val messages = ArrayList<Message>()

    /** A snapshot of the history, oldest first. */
    val allMessage: List<Message>?
        get() = synchronized(JMessageClient.lock) { ArrayList(messages) }

    /** Nothing to reset: the stand-in counts no unread messages. */
    fun resetUnreadCount(): Boolean = true

    companion object {
        /**
         * The logged-in user's conversation of this group, made (empty) when he has none yet; null when
         * nobody is logged in.
         */
        @JvmStatic
        fun createGroupConversation(groupId: Long): Conversation? = JMessageClient.conversationFor(groupId, true)
    }
}
