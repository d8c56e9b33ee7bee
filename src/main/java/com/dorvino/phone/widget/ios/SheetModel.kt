package com.dorvino.phone.widget.ios

/**
 * Each item provides an id, a display name and resId.
 */
interface SheetModel {
    fun getItemId(): String
    fun getItemName(): String
    val resId: Int
}
