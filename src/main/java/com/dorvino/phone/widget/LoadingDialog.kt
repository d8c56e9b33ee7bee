/*
 * Wait dialog, using the app's wait style, whose only changeable part is a title TextView. Both
 * setTitle overrides write to that view.
 */
package com.dorvino.phone.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dorvino.phone.R

class LoadingDialog(context: Context) : Dialog(context, R.style.Widget_APP_WaitDialog) {
    /**
     * Assigned in init through initDialog, so it exists before any setTitle call.
     */
    private lateinit var title: TextView

    init {
        initDialog()
    }

    private fun initDialog() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.common_wait_dialog, null)
        title = contentView.findViewById(R.id.title)
        setContentView(contentView)
    }

    override fun setTitle(message: CharSequence?) {
        // Null or empty text hides the title view instead of leaving a blank line.
        title.visibility = if (!TextUtils.isEmpty(message)) View.VISIBLE else View.GONE
        title.text = message
    }

    override fun setTitle(titleResId: Int) {
        title.visibility = View.VISIBLE
        title.setText(titleResId)
    }
}
