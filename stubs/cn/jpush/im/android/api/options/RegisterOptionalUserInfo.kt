// Stand-in for JMessage's RegisterOptionalUserInfo, written from the app's callers: extra profile
// data given to JMessageClient.register (kept on the account's UserInfo).
package cn.jpush.im.android.api.options

class RegisterOptionalUserInfo {
    var nickname: String? = null
}
