// Stand-in for lcodecore TwinklingRefreshLayout: a FrameLayout around one content view with
// pull-down refresh and pull-up / auto load-more, written from the app's callers. Heights are in dp.
package com.lcodecore.tkrefreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout

class TwinklingRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val density = resources.displayMetrics.density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var listener: RefreshListenerAdapter? = null
    private var header: View = ProgressLayout(context)
    private var headerHeightPx = 60 * density
    private var maxHeadHeightPx = 120 * density
    private var overScrollHeightPx = 60 * density
    private var refreshEnabled = true
    private var loadMoreEnabled = true
    private var autoLoadMore = false
    private var floatRefresh = false
    private var overScrollRefreshShow = true
    private var refreshing = false
    private var loadingMore = false

    // 0 = not dragging, 1 = pulling down to refresh, -1 = pulling up to load more
    private var dragDir = 0
    private var downY = 0f
    private var pulled = 0f

    private val scrollWatcher = ViewTreeObserver.OnScrollChangedListener {
        val content = content()
        if (autoLoadMore && loadMoreEnabled && !loadingMore && !refreshing && content != null &&
            canScroll(content, -1) && !canScroll(content, 1)
        ) startLoadMore()
    }

    init {
        addHeader(header)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        header.bringToFront()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnScrollChangedListener(scrollWatcher)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(scrollWatcher)
        super.onDetachedFromWindow()
    }

    fun setOnRefreshListener(listener: RefreshListenerAdapter) {
        this.listener = listener
    }

    fun setHeaderView(header: ProgressLayout) {
        removeView(this.header)
        this.header = header
        addHeader(header)
    }

    fun setFloatRefresh(enable: Boolean) {
        floatRefresh = enable
    }

    fun setOverScrollRefreshShow(show: Boolean) {
        // The flag is stored but never read, so it changes nothing in this stub, unlike the
        // library, where it decides whether the refresh view is shown during the over-scroll
        // bounce.
        overScrollRefreshShow = show
    }

    fun setHeaderHeight(height: Float) {
        headerHeightPx = height * density
        header.layoutParams = header.layoutParams.apply { this.height = headerHeightPx.toInt() }
        if (!refreshing) header.translationY = -headerHeightPx
    }

    fun setMaxHeadHeight(height: Float) {
        maxHeadHeightPx = height * density
    }

    fun setOverScrollHeight(height: Float) {
        overScrollHeightPx = height * density
    }

    fun setEnableRefresh(enable: Boolean) {
        refreshEnabled = enable
    }

    fun setEnableLoadmore(enable: Boolean) {
        loadMoreEnabled = enable
    }

    fun setAutoLoadMore(enable: Boolean) {
        autoLoadMore = enable
    }

    /** Shows the header and calls the listener's onRefresh at once (unless already refreshing). */
    fun startRefresh() {
        if (refreshing) return
        refreshing = true
        showPull(headerHeightPx, animated = true)
        listener?.onRefresh(this)
    }

    fun finishRefreshing() {
        refreshing = false
        showPull(0f, animated = true)
    }

    fun finishLoadmore() {
        loadingMore = false
        content()?.animate()?.translationY(0f)?.setDuration(ANIM_MS)?.start()
    }

    /**
     * Load more only calls the listener, and the content slides back when finishLoadmore runs; no
     * bottom loading view is ever shown here, unlike the library, which shows a footer while
     * loading more.
     */
    private fun startLoadMore() {
        if (loadingMore) return
        loadingMore = true
        listener?.onLoadMore(this)
    }

    private fun addHeader(h: View) {
        h.visibility = View.GONE
        h.translationY = -headerHeightPx
        addView(h, LayoutParams(LayoutParams.MATCH_PARENT, headerHeightPx.toInt(), Gravity.TOP))
    }

    private fun content(): View? {
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (c !== header) return c
        }
        return null
    }

    private fun canScroll(v: View, direction: Int): Boolean {
        if (!v.isShown) return false
        if (v.canScrollVertically(direction)) return true
        if (v is ViewGroup) for (i in 0 until v.childCount) if (canScroll(v.getChildAt(i), direction)) return true
        return false
    }

    /** Places the header [distance] px down from hidden; the content follows unless the header floats. */
    private fun showPull(distance: Float, animated: Boolean) {
        val headerY = distance - headerHeightPx
        val contentY = if (floatRefresh) 0f else distance
        header.visibility = View.VISIBLE
        val content = content()
        if (animated) {
            header.animate().translationY(headerY).setDuration(ANIM_MS).withEndAction {
                if (!refreshing && dragDir == 0) header.visibility = View.GONE
            }.start()
            content?.animate()?.translationY(contentY)?.setDuration(ANIM_MS)?.start()
        } else {
            header.animate().cancel()
            header.translationY = headerY
            content?.animate()?.cancel()
            content?.translationY = contentY
        }
    }

    private fun tryStartDrag(y: Float): Boolean {
        if (refreshing || loadingMore) return false
        val dy = y - downY
        if (Math.abs(dy) <= touchSlop) return false
        val content = content() ?: return false
        dragDir = when {
            dy > 0 && refreshEnabled && !canScroll(content, -1) -> 1
            dy < 0 && loadMoreEnabled && !canScroll(content, 1) -> -1
            else -> 0
        }
        if (dragDir != 0) downY = y
        return dragDir != 0
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragDir = 0
                pulled = 0f
            }
            MotionEvent.ACTION_MOVE -> if (dragDir == 0) return tryStartDrag(ev.y)
        }
        return dragDir != 0
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragDir = 0
                pulled = 0f
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragDir == 0 && !tryStartDrag(ev.y)) return true
                val dy = ev.y - downY
                if (dragDir == 1) {
                    pulled = (dy / 2).coerceIn(0f, maxHeadHeightPx)
                    showPull(pulled, animated = false)
                } else {
                    pulled = (-dy / 2).coerceIn(0f, overScrollHeightPx)
                    content()?.translationY = -pulled
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val dir = dragDir
                dragDir = 0
                if (dir == 1) {
                    if (pulled >= headerHeightPx && ev.actionMasked == MotionEvent.ACTION_UP) startRefresh()
                    else showPull(0f, animated = true)
                } else if (dir == -1) {
                    if (pulled >= overScrollHeightPx / 2 && ev.actionMasked == MotionEvent.ACTION_UP) startLoadMore()
                    content()?.animate()?.translationY(0f)?.setDuration(ANIM_MS)?.start()
                }
            }
        }
        return true
    }

    private companion object {
        const val ANIM_MS = 200L
    }
}
