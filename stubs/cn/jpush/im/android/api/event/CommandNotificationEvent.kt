// Stand-in for JMessage's CommandNotificationEvent, written from the app's callers: the text sent by
// JMessageClient.sendSingleTransCommand, handed to the target user's receivers.
package cn.jpush.im.android.api.event

class CommandNotificationEvent internal constructor(val msg: String)
