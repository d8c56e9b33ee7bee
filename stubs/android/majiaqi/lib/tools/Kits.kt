// Stand-in for android.majiaqi.lib Kits: small helpers (emptiness, keyboard, decimal arithmetic,
// dates), written from the app's callers.
package android.majiaqi.lib.tools

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Kits {
    object XEmpty {
        @JvmStatic
        fun check(list: List<*>?): Boolean = list == null || list.isEmpty()

        @JvmStatic
        fun check(map: Map<*, *>?): Boolean = map == null || map.isEmpty()

        @JvmStatic
        fun check(text: String?): Boolean = text == null || text.isEmpty()
    }

    object XKeyboard {
        /** Hides the soft keyboard of the view's window; true if it was shown and got hidden. */
        @JvmStatic
        fun hideKeyboard(view: View): Boolean {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            return imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /** Exact decimal arithmetic through BigDecimal (avoids 0.1 + 0.2 drift). */
    object XArith {
        @JvmStatic
        fun add(a: Double, b: Double): Double = BigDecimal(a.toString()).add(BigDecimal(b.toString())).toDouble()

        @JvmStatic
        fun mul(a: Double, b: Double): Double = BigDecimal(a.toString()).multiply(BigDecimal(b.toString())).toDouble()

        @JvmStatic
        fun mul(a: Double, b: Int): Double = BigDecimal(a.toString()).multiply(BigDecimal(b)).toDouble()
    }

    object XDate {
        private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

        @JvmStatic
        fun getTime(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

        @JvmStatic
        fun getCurDateStr(pattern: String): String? = getTime(Date(), pattern)

        @JvmStatic
        fun getCurDateStr(): String = getTime(Date(), DEFAULT_PATTERN)

        /** The month of the date, 1 to 12. */
        @JvmStatic
        fun getMonth(date: Date): Int = Calendar.getInstance().apply { time = date }.get(Calendar.MONTH) + 1
    }
}
