/*
 * Response wrapper extending BaseResult whose read-only data holds a list of ProductOrder, empty
 * by default.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class ProductOrderResult : BaseResult() {

    val data: List<ProductOrder> = ArrayList()
}
