// Stand-in for the app's private MVP framework (android.majiaqi.lib): global configuration,
// written from the app's callers. The app's Application sets `XConf.context = this`.
package android.majiaqi.lib

import android.content.Context

object XConf {
    /** The application context, read by the app for system services and preferences. */
    lateinit var context: Context
}
