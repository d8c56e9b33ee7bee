/*
 * Response listing Product items in data, an empty list by default.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.Product
import com.dorvino.phone.config.http.BaseResult

class ProductsResult : BaseResult() {
    val data: List<Product> = ArrayList()
}
