/*
 * Payment response extending BaseResult that carries an ali string, a WxResult payload and the
 * related orderId.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.wxapi.WxResult

class ProductPayResult : BaseResult() {
    var ali: String = ""
    var wx: WxResult? = null
    var orderId: String = ""
}
