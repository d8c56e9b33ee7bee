/*
 * Response holding a read-only data string and orderId, both empty by default.
 */
package com.dorvino.phone.response

import com.dorvino.phone.config.http.BaseResult

class AliPayResult : BaseResult() {
    val data: String = ""
    val orderId: String = ""
}
