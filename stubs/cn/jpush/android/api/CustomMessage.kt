// Stand-in for JPush's CustomMessage (a pass-through "custom message" push), written from the
// app's callers (jpush/MessageHandle.kt) and the local push of JPushInterface.sendLocalCustomMessage.
package cn.jpush.android.api

class CustomMessage {
    @JvmField var title: String? = null
    /** The message body; the app's MessageHandle parses it as JSON. */
    @JvmField var message: String? = null
    /** Extra key/values as a JSON string. */
    @JvmField var extra: String? = null
}
