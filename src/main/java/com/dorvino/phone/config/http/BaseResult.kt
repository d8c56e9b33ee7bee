/*
 * Decodes every response's msg and code: isSuccess holds only when code equals "0", and each
 * IModel check reports no error, so callers judge outcomes by code alone.
 */
package com.dorvino.phone.config.http

import android.majiaqi.lib.network.client.imf.IModel
import android.text.TextUtils

open class BaseResult (val msg: String? = "", var code: String = "") : IModel {


    val isSuccess: Boolean
        get() = TextUtils.equals("0", code)

    override fun isBizError(): Boolean {
        return false
    }

    val isTimeOutLogin: Boolean
        get() = false


    override fun isNull(): Boolean {
        return false
    }

    override fun getErrorMsg(): String {
        return msg ?: ""
    }

    override fun isAuthError(): Boolean {
        return false
    }

}
