/*
 * Compares the new and old bottom edges in onLayoutChange and, when the bottom moves up, queues a
 * smooth scroll of messageView to its last adapter position.
 */
package com.dorvino.phone.im

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvino.phone.R

/**
 * 布局底部上移时，滚动到最后一条消息
 */
internal class MessageLayoutChangeListener(
    private val activity: ClientActivity
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (bottom < oldBottom) {
            val messageView = activity.findViewById<RecyclerView>(R.id.messageView)
            // Posting defers the scroll until after this layout pass and reads the item count
            // then; the check skips an empty list, where position -1 is invalid.
            messageView.post {
                if (activity.mClientAdapter.itemCount > 0) {
                    activity.findViewById<RecyclerView>(R.id.messageView)
                        .smoothScrollToPosition(activity.mClientAdapter.itemCount - 1)
                }
            }
        }
    }
}
