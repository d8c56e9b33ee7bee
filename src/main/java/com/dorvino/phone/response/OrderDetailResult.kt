/*
 * Response listing Order items in data, an empty list by default.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.Order
import com.dorvino.phone.config.http.BaseResult

class OrderDetailResult : BaseResult() {
    val data: List<Order> = ArrayList()
}
