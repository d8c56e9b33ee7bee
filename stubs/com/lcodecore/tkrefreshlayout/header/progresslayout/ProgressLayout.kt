// Stand-in for TwinklingRefreshLayout's ProgressLayout header: a round spinner shown while the
// layout refreshes, written from the app's callers (tools/Tools.kt). Built in code, no resources.
package com.lcodecore.tkrefreshlayout.header.progresslayout

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat

class ProgressLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val spinner = ProgressBar(context).apply { isIndeterminate = true }

    init {
        val d = resources.displayMetrics.density
        val circle = FrameLayout(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.WHITE)
            }
            elevation = 4 * d
            val pad = (6 * d).toInt()
            setPadding(pad, pad, pad, pad)
            addView(spinner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        val size = (40 * d).toInt()
        addView(circle, LayoutParams(size, size, Gravity.CENTER))
    }

    /** Tints the spinner with the first colour given. */
    fun setColorSchemeResources(vararg colorRes: Int) {
        if (colorRes.isNotEmpty()) {
            spinner.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(context, colorRes[0]))
        }
    }
}
