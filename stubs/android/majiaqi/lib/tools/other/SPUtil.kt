// Stand-in for android.majiaqi.lib SPUtil: SharedPreferences by file name, with the value type
// taken from the value (or the default). Written from the app's callers.
package android.majiaqi.lib.tools.other

import android.content.Context
import android.content.SharedPreferences

object SPUtil {
    private fun prefs(context: Context, fileName: String): SharedPreferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    @JvmStatic
    fun putApply(context: Context, key: String, value: Any, fileName: String) {
        val editor = prefs(context, fileName).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun get(context: Context, key: String, default: Any, fileName: String): Any? {
        val sp = prefs(context, fileName)
        return when (default) {
            is String -> sp.getString(key, default)
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Float -> sp.getFloat(key, default)
            is Long -> sp.getLong(key, default)
            else -> sp.getString(key, default.toString())
        }
    }

    @JvmStatic
    fun clear(context: Context, fileName: String) {
        prefs(context, fileName).edit().clear().apply()
    }

    @JvmStatic
    fun remove(context: Context, key: String, fileName: String) {
        prefs(context, fileName).edit().remove(key).apply()
    }
}
