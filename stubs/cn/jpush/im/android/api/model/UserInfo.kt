// Stand-in for JMessage's UserInfo, written from the app's callers: an account of the in-memory IM
// (see JMessageClient). avatar stays null: nothing in the app sets an IM avatar.
package cn.jpush.im.android.api.model

class UserInfo internal constructor(val userName: String) {
    val avatar: String? = null
}
