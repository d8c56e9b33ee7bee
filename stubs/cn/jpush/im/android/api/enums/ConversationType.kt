// Stand-in for JMessage's ConversationType, written from the app's callers: the kind of a message's
// target (this stand-in only creates group messages).
package cn.jpush.im.android.api.enums

enum class ConversationType { single, group }
