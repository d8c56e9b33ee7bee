// Stand-in for the JMessage IM Android SDK's JMessageClient, written from the app's callers. There
// is no server: accounts, groups, each user's conversations and the events waiting for each user are
// kept in memory for the life of the process, so that several users (a doctor and a clinic) can take
// turns on one device by logging in and out.
//
// - init(context): keeps the application context. Receivers' copies of image messages are written
//   under <filesDir>/jmessage/<username>/ (under java.io.tmpdir/jmessage when init was not called).
// - registerSeedUser(username, password): for the app's back-end stand-in seed. It creates
//   the account exactly as register() does, but synchronously and without a callback; it returns
//   false when the name is taken. The seeded accounts are then ordinary registered accounts.
// - registerSeedGroup(groupId, owner, members, dissolved): likewise, a group the seed's orders already have.
// - Every callback is posted on the main Looper (Handler(Looper.getMainLooper()).post), never run
//   inside the call.
// - Events: what is sent to a user (a MessageEvent per group message, a CommandNotificationEvent per
//   sendSingleTransCommand) goes into that user's queue. The queue of the logged-in user is handed,
//   on the main Looper, to the receivers registered at that moment; a user who is not logged in keeps
//   his queue until he logs in, and it is handed over right after the login callback. Receivers are
//   called through reflection by method name: every public onEvent(X) and onEventMainThread(X) whose
//   parameter type X accepts the event. The sender of a group message gets no event for it.
// - responseCode 0 is success; the non-zero codes are the constants below.
package cn.jpush.im.android.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.jpush.im.android.api.callback.CreateGroupCallback
import cn.jpush.im.android.api.callback.DownloadCompletionCallback
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.MessageContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.MessageDirect
import cn.jpush.im.android.api.event.CommandNotificationEvent
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.GroupInfo
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.android.api.options.MessageSendingOptions
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo
import cn.jpush.im.api.BasicCallback
import java.io.File
import java.lang.reflect.InvocationTargetException

object JMessageClient {
    private const val NOT_LOGGED_IN = 871300
    private const val INVALID_ARGUMENT = 871102
    private const val USER_EXISTS = 898001
    private const val USER_NOT_FOUND = 801003
    private const val WRONG_PASSWORD = 801004
    private const val GROUP_NOT_FOUND = 808002
    private const val NOT_GROUP_OWNER = 808003
    private const val NOT_GROUP_MEMBER = 803005
    /** The group was dissolved (the app reads it as "the consultation has ended"). */
    private const val GROUP_DISSOLVED = 803004
    const val FILE_NOT_FOUND = 871302
    const val SEND_CANCELLED = 871310
    private const val ALREADY_SENT = 871311

    private class Account(val info: UserInfo, val password: String) {
        val conversations = LinkedHashMap<Long, Conversation>()
        val pending = java.util.ArrayDeque<Any>()
    }

    private class Group(val owner: String) {
        val members = LinkedHashSet<String>()
        var dissolved = false
    }

    private class Result(val code: Int, val desc: String)

    private val OK = Result(0, "Success")

    internal val lock = Any()
    private val accounts = HashMap<String, Account>()
    private val groups = HashMap<Long, Group>()
    private val receivers = ArrayList<Any>()
    private var me: Account? = null
    private var nextGroupId = 10_000_001L
    private var nextMessageId = 1
    private var lastTime = 0L
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    // ---- users ----

    /** Registers an account for the back-end seed; false when the name is taken or empty. */
    fun registerSeedUser(username: String, password: String): Boolean =
        synchronized(lock) { createAccount(username, password) }.code == 0

    fun register(username: String, password: String, info: RegisterOptionalUserInfo, callback: BasicCallback) {
        val r = synchronized(lock) { createAccount(username, password) }
        post { callback.gotResult(r.code, r.desc) }
    }

    private fun createAccount(username: String, password: String): Result = when {
        username.isBlank() || password.isEmpty() -> Result(INVALID_ARGUMENT, "username and password must not be empty")
        accounts.containsKey(username) -> Result(USER_EXISTS, "user $username already exists")
        else -> {
            accounts[username] = Account(UserInfo(username), password)
            OK
        }
    }

    /** Logs in (replacing whoever was logged in); the user's waiting events follow the callback. */
    fun login(username: String, password: String, callback: BasicCallback) {
        val r = synchronized(lock) {
            val account = accounts[username]
            when {
                account == null -> Result(USER_NOT_FOUND, "user $username does not exist")
                account.password != password -> Result(WRONG_PASSWORD, "wrong password")
                else -> {
                    me = account
                    OK
                }
            }
        }
        post { callback.gotResult(r.code, r.desc) }
        if (r.code == 0) deliverPending()
    }

    fun logout() {
        synchronized(lock) { me = null }
    }

    fun getMyInfo(): UserInfo? = synchronized(lock) { me?.info }

    // ---- event receivers ----

    fun registerEventReceiver(receiver: Any) {
        synchronized(lock) { if (receivers.none { it === receiver }) receivers.add(receiver) }
    }

    fun unRegisterEventReceiver(receiver: Any) {
        synchronized(lock) { receivers.removeAll { it === receiver } }
    }

    // ---- groups ----

    /** The logged-in user creates the group and is its owner and first member. */
    fun createGroup(name: String, desc: String, callback: CreateGroupCallback) {
        var id = 0L
        val r = synchronized(lock) {
            val self = me ?: return@synchronized Result(NOT_LOGGED_IN, "not logged in")
            id = nextGroupId++
            groups[id] = Group(self.info.userName).also { it.members.add(self.info.userName) }
            OK
        }
        post { callback.gotResult(r.code, r.desc, id) }
    }

    /** A member adds registered users; when any name is unknown nobody is added. */
    fun addGroupMembers(groupId: Long, appKey: String, usernames: List<String>, callback: BasicCallback) {
        val r = synchronized(lock) {
            val self = me
            val group = groups[groupId]
            val unknown = usernames.filter { !accounts.containsKey(it) }
            when {
                self == null -> Result(NOT_LOGGED_IN, "not logged in")
                group == null -> Result(GROUP_NOT_FOUND, "group $groupId does not exist")
                group.dissolved -> Result(GROUP_DISSOLVED, "group $groupId was dissolved")
                self.info.userName !in group.members -> Result(NOT_GROUP_MEMBER, "not a member of group $groupId")
                unknown.isNotEmpty() -> Result(USER_NOT_FOUND, "users do not exist: ${unknown.joinToString()}")
                else -> {
                    group.members.addAll(usernames)
                    OK
                }
            }
        }
        post { callback.gotResult(r.code, r.desc) }
    }

    /** The owner dissolves the group: its history stays, later sends fail with GROUP_DISSOLVED. */
    fun adminDissolveGroup(groupId: Long, callback: BasicCallback) {
        val r = synchronized(lock) {
            val self = me
            val group = groups[groupId]
            when {
                self == null -> Result(NOT_LOGGED_IN, "not logged in")
                group == null -> Result(GROUP_NOT_FOUND, "group $groupId does not exist")
                group.dissolved -> Result(GROUP_DISSOLVED, "group $groupId was dissolved")
                group.owner != self.info.userName -> Result(NOT_GROUP_OWNER, "only the owner can dissolve group $groupId")
                else -> {
                    group.dissolved = true
                    OK
                }
            }
        }
        post { callback.gotResult(r.code, r.desc) }
    }

    /** A group of the back-end seed (its owner and registered members); false when the id is taken. */
    fun registerSeedGroup(groupId: Long, owner: String, members: List<String>, dissolved: Boolean): Boolean = synchronized(lock) {
        if (groups.containsKey(groupId) || (members + owner).any { !accounts.containsKey(it) }) return false
        groups[groupId] = Group(owner).also { it.members.add(owner); it.members.addAll(members); it.dissolved = dissolved }
        true
    }

    // ---- conversations (always the logged-in user's own) ----

    fun getGroupConversation(groupId: Long): Conversation? = conversationFor(groupId, false)

    internal fun conversationFor(groupId: Long, create: Boolean): Conversation? = synchronized(lock) {
        val self = me ?: return null
        if (create) self.conversations.getOrPut(groupId) { Conversation() } else self.conversations[groupId]
    }

    /** The stand-in counts no unread messages: entering and leaving a conversation change nothing. */
    fun enterGroupConversation(groupId: Long) {}

    fun exitConversation() {}

    /** Deletes the logged-in user's own history of the group; the other members keep theirs. */
    fun deleteGroupConversation(groupId: Long): Boolean = synchronized(lock) {
        me?.conversations?.remove(groupId) != null
    }

    // ---- messages ----

    fun createGroupTextMessage(groupId: Long, text: String): Message = newMessage(groupId, TextContent(text))

    /** Keeps a reference to the file; it must still exist when the message is sent. */
    fun createGroupImageMessage(groupId: Long, file: File): Message = newMessage(groupId, ImageContent(file.absoluteFile))

    private fun newMessage(groupId: Long, content: MessageContent): Message = synchronized(lock) {
        Message(nextMessageId++, me?.info ?: UserInfo(""), content, MessageDirect.send, GroupInfo(groupId), stamp())
    }

    /**
     * Sends on the main Looper: checks that the sender is still the logged-in user and a member of a
     * group that is not dissolved (and that an image file exists), stores the message in the sender's
     * conversation, gives every other member his own copy (image files copied) in his conversation
     * and queues a MessageEvent for him; then calls the message's send-complete callback.
     */
    fun sendMessage(message: Message, options: MessageSendingOptions) {
        val retainOffline = options.retainOffline
        val accepted = synchronized(lock) {
            val ok = message.status == Message.Status.CREATED || message.status == Message.Status.FAILED
            if (ok) message.status = Message.Status.SENDING
            ok
        }
        post {
            val r = if (accepted) synchronized(lock) { deliver(message, retainOffline) } else Result(ALREADY_SENT, "message was already sent")
            message.sendCompleteCallback?.gotResult(r.code, r.desc)
        }
        if (accepted) deliverPending()
    }

    internal fun cancelSend(message: Message): Boolean = synchronized(lock) {
        val open = message.status == Message.Status.CREATED || message.status == Message.Status.SENDING
        if (open) message.status = Message.Status.CANCELLED
        open
    }

    private fun deliver(message: Message, retainOffline: Boolean): Result {
        if (message.status == Message.Status.CANCELLED) return Result(SEND_CANCELLED, "sending was cancelled")
        val self = me
        val groupId = (message.targetInfo as GroupInfo).groupID
        val group = groups[groupId]
        val content = message.content
        val failure = when {
            self == null || self.info !== message.fromUser -> Result(NOT_LOGGED_IN, "the sender is not logged in")
            group == null -> Result(GROUP_NOT_FOUND, "group $groupId does not exist")
            group.dissolved -> Result(GROUP_DISSOLVED, "group $groupId was dissolved")
            self.info.userName !in group.members -> Result(NOT_GROUP_MEMBER, "not a member of group $groupId")
            content is ImageContent && !content.file.isFile -> Result(FILE_NOT_FOUND, "file not found: ${content.file}")
            else -> null
        }
        if (failure != null) {
            message.status = Message.Status.FAILED
            return failure
        }
        message.createTime = stamp()
        message.status = Message.Status.SENT
        self!!.conversations.getOrPut(groupId) { Conversation() }.messages.add(message)
        for (name in group!!.members) {
            if (name == self.info.userName) continue
            val member = accounts.getValue(name)
            val id = nextMessageId++
            val copyContent = when (content) {
                is ImageContent -> ImageContent(copyImage(content.file, name, id))
                else -> content
            }
            val copy = Message(id, message.fromUser, copyContent, MessageDirect.receive, GroupInfo(groupId), message.createTime)
            member.conversations.getOrPut(groupId) { Conversation() }.messages.add(copy)
            if (retainOffline || member === me) member.pending.add(MessageEvent(copy))
        }
        return OK
    }

    private fun copyImage(file: File, username: String, id: Int): File {
        val base = appContext?.filesDir ?: File(System.getProperty("java.io.tmpdir"))
        val dir = File(base, "jmessage/$username").apply { mkdirs() }
        return file.copyTo(File(dir, "${id}_${file.name}"), overwrite = true)
    }

    internal fun handOverFile(file: File, callback: DownloadCompletionCallback) {
        post {
            if (file.isFile) callback.onComplete(0, "Success", file)
            else callback.onComplete(FILE_NOT_FOUND, "file not found: $file", null)
        }
    }

    // ---- commands ----

    /** Queues a CommandNotificationEvent with msg = text for a registered user. */
    fun sendSingleTransCommand(username: String, appKey: String, text: String, callback: BasicCallback) {
        val r = synchronized(lock) {
            val target = accounts[username]
            when {
                me == null -> Result(NOT_LOGGED_IN, "not logged in")
                target == null -> Result(USER_NOT_FOUND, "user $username does not exist")
                else -> {
                    target.pending.add(CommandNotificationEvent(text))
                    OK
                }
            }
        }
        post { callback.gotResult(r.code, r.desc) }
        if (r.code == 0) deliverPending()
    }

    // ---- delivery ----

    private fun stamp(): Long {
        lastTime = maxOf(System.currentTimeMillis(), lastTime + 1)
        return lastTime
    }

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }

    /** On the main Looper: hands the logged-in user's queue, in order, to the registered receivers. */
    private fun deliverPending() = post {
        while (true) {
            val event = synchronized(lock) { me?.pending?.poll() } ?: break
            for (receiver in synchronized(lock) { ArrayList(receivers) }) {
                if (synchronized(lock) { receivers.any { it === receiver } }) dispatch(receiver, event)
            }
        }
    }

    private fun dispatch(receiver: Any, event: Any) {
        for (method in receiver.javaClass.methods) {
            if ((method.name == "onEvent" || method.name == "onEventMainThread") &&
                method.parameterTypes.size == 1 && method.parameterTypes[0].isInstance(event)
            ) {
                try {
                    method.invoke(receiver, event)
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            }
        }
    }
}
