/*
 * Response wrapper extending BaseResult whose data holds a single ProductOrder, or null.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class ProductOrderDetailResult : BaseResult() {
    var data: ProductOrder? = null
}
