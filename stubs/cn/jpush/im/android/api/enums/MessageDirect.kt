// Stand-in for JMessage's MessageDirect, written from the app's callers: send for the sender's own
// copy of a message, receive for every other member's copy.
package cn.jpush.im.android.api.enums

enum class MessageDirect { send, receive }
