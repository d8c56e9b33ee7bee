/*
 * Response type whose data holds the cart lines, an empty list by default.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

import java.util.ArrayList

class CartResult : BaseResult() {
    var data: List<Cart> = ArrayList()
}
