// Stand-in for android.majiaqi.lib ToastHelper: shows a short toast with the application
// context (XConf.context). Written from the app's callers.
package android.majiaqi.lib.tools.other

import android.majiaqi.lib.XConf
import android.os.Handler
import android.os.Looper
import android.widget.Toast

enum class ToastHelper {
    DEFAULT;

    fun show(msg: String?) {
        val main = Looper.getMainLooper()
        if (Looper.myLooper() == main) {
            Toast.makeText(XConf.context, msg, Toast.LENGTH_SHORT).show()
        } else {
            Handler(main).post { Toast.makeText(XConf.context, msg, Toast.LENGTH_SHORT).show() }
        }
    }
}
