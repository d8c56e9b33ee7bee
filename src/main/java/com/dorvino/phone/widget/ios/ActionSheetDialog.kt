package com.dorvino.phone.widget.ios

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A bottom sheet listing the items by name with a cancel row below; picking an item reports it to
 * the listener and closes the sheet. The title row is shown only when isTitleShow(true).
 */
class ActionSheetDialog(context: Context, private val items: List<LabelData>, private val title: View?) : Dialog(context) {
    private var titleShow = true
    private var cancelColor = Color.DKGRAY
    private var itemColor = Color.DKGRAY
    private var listener: OnItemClickListener<*>? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun isTitleShow(show: Boolean): ActionSheetDialog {
        titleShow = show
        return this
    }

    fun cancelText(color: Int): ActionSheetDialog {
        cancelColor = color
        return this
    }

    fun itemTextColor(color: Int): ActionSheetDialog {
        itemColor = color
        return this
    }

    fun setOnOperationItemClickL(listener: OnItemClickListener<*>): ActionSheetDialog {
        this.listener = listener
        return this
    }

    override fun show() {
        val sheet = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        if (titleShow && title != null) {
            sheet.addView(title)
        }
        items.forEach { item ->
            sheet.addView(row(item.itemName, itemColor) {
                @Suppress("UNCHECKED_CAST")
                (listener as OnItemClickListener<LabelData>?)?.onItemResult(item)
                dismiss()
            })
        }
        sheet.addView(row("取消", cancelColor) { dismiss() })
        setContentView(sheet)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.show()
    }

    private fun row(text: String, color: Int, click: () -> Unit): TextView {
        val padding = (14 * context.resources.displayMetrics.density).toInt()
        return TextView(context).apply {
            this.text = text
            setTextColor(color)
            textSize = 16f
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setOnClickListener { click() }
        }
    }
}
