package com.dorvino.phone.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A section that is either expanded (shown) or collapsed (hidden); toggleExpand() switches it.
 */
class UMExpandLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var expanded = true

    fun initExpand(expanded: Boolean) {
        this.expanded = expanded
        visibility = if (expanded) VISIBLE else GONE
    }

    fun toggleExpand() {
        initExpand(!expanded)
    }
}
