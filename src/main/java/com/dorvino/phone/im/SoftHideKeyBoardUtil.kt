package com.dorvino.phone.im

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * 软键盘弹出时，把页面内容的高度缩到可见区域，输入框不被键盘挡住
 * (for windows where adjustResize has no effect, e.g. with a translucent status bar).
 */
object SoftHideKeyBoardUtil {

    /** Call after setContentView. */
    fun assistActivity(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        val child = content.getChildAt(0) ?: return
        content.viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(content, child))
    }

    private class KeyboardLayoutListener(
            private val content: View,
            private val child: View
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        private val frame = Rect()
        private val location = IntArray(2)
        private var lastVisibleHeight = -1

        override fun onGlobalLayout() {
            content.getWindowVisibleDisplayFrame(frame)
            content.getLocationOnScreen(location)
            // Height from the top of the content view down to the bottom of the visible window frame.
            val visibleHeight = frame.bottom - location[1]
            if (visibleHeight == lastVisibleHeight) return
            lastVisibleHeight = visibleHeight
            // The keyboard counts as shown when it hides more than a quarter of the screen.
            val keyboardShown = content.height - visibleHeight > content.rootView.height / 4
            child.layoutParams.height = if (keyboardShown) visibleHeight else ViewGroup.LayoutParams.MATCH_PARENT
            child.requestLayout()
        }
    }
}
