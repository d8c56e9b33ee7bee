/*
 * Result pair: onSuccess gets the data, onError a message text.
 */
package com.dorvino.phone.base

interface ICallback<T> {
    fun onSuccess(icData: T)
    fun onError(msg: String)
}
