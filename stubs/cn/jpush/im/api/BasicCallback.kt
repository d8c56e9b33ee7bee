// Stand-in for JMessage's BasicCallback (cn.jpush.im.api), written from the app's callers: the
// result of an IM call, posted on the main Looper. responseCode 0 means success; otherwise desc
// says why (the codes are the constants in JMessageClient).
package cn.jpush.im.api

abstract class BasicCallback {
    abstract fun gotResult(responseCode: Int, desc: String?)
}
