// Stand-in for zhouwei MZBannerView: a ViewPager carousel with auto-scroll, optional looping and a
// dot indicator, written from the app's callers. Views and default dots are built in code.
package com.zhouwei.mzbanner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

/**
 * This stub reads no custom XML attributes, so layout attributes such as canLoop or open_mz_mode
 * have no effect and looping comes only from setCanLoop. Its pages also sit edge to edge with no
 * page transform, unlike the library's view, which reads those attributes and can show the
 * neighbouring pages beside a scaled middle page.
 */
class MZBannerView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val density = resources.displayMetrics.density
    private val pager = ViewPager(context).apply { id = View.generateViewId() }
    private val indicator = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private val handler = Handler(Looper.getMainLooper())
    private var data: List<T> = emptyList()
    private var creator: MZHolderCreator<*>? = null
    private var delayMs = 3000L
    private var canLoop = true
    private var playing = false
    private var dotUnselected: Int = 0
    private var dotSelected: Int = 0

    private val next = object : Runnable {
        override fun run() {
            val count = pager.adapter?.count ?: 0
            if (!playing || count < 2) return
            val nextItem = pager.currentItem + 1
            pager.setCurrentItem(if (nextItem >= count) 0 else nextItem, true)
            handler.postDelayed(this, delayMs)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
            bottomMargin = (8 * density).toInt()
        })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateDots()
        })
    }

    /** Shows one page per item; [creator] makes a fresh holder for each page. */
    fun <VH : MZViewHolder<*>> setPages(data: List<T>, creator: MZHolderCreator<VH>) {
        this.data = data
        this.creator = creator
        rebuild()
    }

    /** Time each page stays before the carousel advances, in ms. */
    fun setDuration(ms: Int) {
        delayMs = ms.toLong()
    }

    fun start() {
        playing = true
        handler.removeCallbacks(next)
        handler.postDelayed(next, delayMs)
    }

    fun pause() {
        playing = false
        handler.removeCallbacks(next)
    }

    fun setIndicatorVisible(visible: Boolean) {
        indicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setIndicatorRes(unselectRes: Int, selectRes: Int) {
        dotUnselected = unselectRes
        dotSelected = selectRes
        rebuildDots()
    }

    fun setCanLoop(canLoop: Boolean) {
        this.canLoop = canLoop
        rebuild()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (playing) start()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    private fun looping() = canLoop && data.size > 1

    private fun rebuild() {
        if (creator == null) return
        pager.adapter = Adapter()
        if (looping()) pager.setCurrentItem(data.size * (LOOP_PAGES / 2), false)
        rebuildDots()
    }

    private fun rebuildDots() {
        indicator.removeAllViews()
        if (data.size < 2) return
        val size = (8 * density).toInt()
        repeat(data.size) {
            indicator.addView(ImageView(context), LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                marginStart = size / 2
                marginEnd = size / 2
            })
        }
        updateDots()
    }

    private fun updateDots() {
        if (data.isEmpty() || indicator.childCount != data.size) return
        val current = pager.currentItem % data.size
        for (i in 0 until indicator.childCount) {
            (indicator.getChildAt(i) as ImageView).setImageDrawable(dot(i == current))
        }
    }

    /**
     * When no indicator resources are set, this stub draws its own 8 dp white ovals,
     * half-transparent when unselected, instead of using the library's bundled indicator
     * drawables.
     */
    private fun dot(selected: Boolean): Drawable? {
        val res = if (selected) dotSelected else dotUnselected
        if (res != 0) return ContextCompat.getDrawable(context, res)
        val size = (8 * density).toInt()
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setSize(size, size)
            setColor(if (selected) Color.WHITE else Color.argb(128, 255, 255, 255))
        }
    }

    private inner class Adapter : PagerAdapter() {
        override fun getCount(): Int = if (looping()) data.size * LOOP_PAGES else data.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val real = position % data.size
            @Suppress("UNCHECKED_CAST")
            val holder = creator!!.createViewHolder() as MZViewHolder<T>
            val view = holder.createView(context)
            holder.onBind(context, real, data[real])
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    private companion object {
        const val LOOP_PAGES = 1000
    }
}
