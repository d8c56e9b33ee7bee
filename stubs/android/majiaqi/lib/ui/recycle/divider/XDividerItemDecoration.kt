// Stand-in for android.majiaqi.lib XDividerItemDecoration: draws a drawable between RecyclerView
// rows (or columns), written from the app's callers. drawLast = false leaves out the divider
// after the last item.
package android.majiaqi.lib.ui.recycle.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class XDividerItemDecoration @JvmOverloads constructor(
    context: Context,
    private val orientation: Int,
    drawableRes: Int,
    private val drawLast: Boolean = true
) : RecyclerView.ItemDecoration() {
    private val divider: Drawable? = ContextCompat.getDrawable(context, drawableRes)

    private fun skip(view: View, parent: RecyclerView): Boolean {
        if (drawLast) return false
        val position = parent.getChildAdapterPosition(view)
        return position == RecyclerView.NO_POSITION || position == (parent.adapter?.itemCount ?: 0) - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider
        if (d == null || skip(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, d.intrinsicHeight.coerceAtLeast(1))
        } else {
            outRect.set(0, 0, d.intrinsicWidth.coerceAtLeast(1), 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (skip(child, parent)) continue
            if (orientation == LinearLayout.VERTICAL) {
                val top = child.bottom
                d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + d.intrinsicHeight.coerceAtLeast(1))
            } else {
                val left = child.right
                d.setBounds(left, parent.paddingTop, left + d.intrinsicWidth.coerceAtLeast(1), parent.height - parent.paddingBottom)
            }
            d.draw(c)
        }
    }
}
