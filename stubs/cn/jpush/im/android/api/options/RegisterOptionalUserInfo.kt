// Stand-in for JMessage's RegisterOptionalUserInfo, written from the app's callers: extra profile
// data given to JMessageClient.register (the stand-in keeps none of it).
package cn.jpush.im.android.api.options

class RegisterOptionalUserInfo {
    var nickname: String? = null
}
