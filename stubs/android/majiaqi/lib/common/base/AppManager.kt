// Stand-in for android.majiaqi.lib AppManager: the stack of open activities (CommonActivity adds
// and removes itself), written from the app's callers.
package android.majiaqi.lib.common.base

import android.app.Activity
import android.content.Context

object AppManager {
    private val activities = ArrayList<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** The activity opened last and still alive. */
    @JvmStatic
    fun currentActivity(): Activity = activities.last()

    /** Finishes every open activity of the class. */
    @JvmStatic
    fun finishActivity(cls: Class<*>) {
        activities.filter { it.javaClass == cls }.forEach { it.finish() }
    }

    /** Finishes all open activities. */
    @JvmStatic
    fun appExit(context: Context) {
        activities.toList().forEach { it.finish() }
    }
}
