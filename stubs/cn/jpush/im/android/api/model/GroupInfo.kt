// Stand-in for JMessage's GroupInfo, written from the app's callers: the target of a group message.
package cn.jpush.im.android.api.model

class GroupInfo internal constructor(val groupID: Long)
