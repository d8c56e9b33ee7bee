/*
 * Declares a callback interface that delivers one selected item of type T.
 */
package com.dorvino.phone.widget.ios

interface OnItemClickListener<in T> {
    fun onItemResult(data: T)
}
