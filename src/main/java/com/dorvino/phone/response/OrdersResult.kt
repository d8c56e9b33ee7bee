/*
 * Response listing Order items in a mutable patients list, initially empty.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.Order
import com.dorvino.phone.config.http.BaseResult

class OrdersResult : BaseResult() {
    var patients: MutableList<Order> = ArrayList()
}
