// Stand-in for JMessage's CreateGroupCallback, written from the app's callers: the result of
// JMessageClient.createGroup with the new group's id (0 on failure), posted on the main Looper.
package cn.jpush.im.android.api.callback

abstract class CreateGroupCallback {
    abstract fun gotResult(responseCode: Int, desc: String?, groupId: Long)
}
