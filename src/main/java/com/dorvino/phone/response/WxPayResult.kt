/*
 * Response carrying one WxResult in data, null until it is assigned.
 */
package com.dorvino.phone.response

import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.wxapi.WxResult

class WxPayResult : BaseResult() {
    var data: WxResult? = null

}
