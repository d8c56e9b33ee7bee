package com.dorvino.phone.base

/**
 * Reports a click inside an adapter row: the clicked view's id, the row's item and its position.
 */
interface AdapterListener<T> {
    fun callback(resId: Int, data: T, position: Int)
}
