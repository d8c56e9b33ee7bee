// Stand-in for android.majiaqi.lib XLog: logging through android.util.Log, written from the
// app's callers.
package android.majiaqi.lib.log

import android.util.Log

object XLog {
    private const val TAG = "XLog"

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
