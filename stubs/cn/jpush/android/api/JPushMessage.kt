// Stand-in for JPush's JPushMessage: the result of an alias operation, handed to
// JPushMessageReceiver.onAliasOperatorResult.
package cn.jpush.android.api

class JPushMessage(
    @JvmField val sequence: Int,
    @JvmField val alias: String?,
    /** 0 = success. */
    @JvmField val errorCode: Int
)
