/*
 * Serializable line of an order for one product and its chosen spec, built from a Cart by
 * buildCart; the quantity num is kept as a String.
 */
package com.dorvino.phone.bean

import java.io.Serializable

class ProductOrderDetail : Serializable {
    var id: String = ""
    var productId: String = ""
    var standardId: String = ""
    var standardValue: String? = null
    var standardPrice: Double = 0.toDouble()
    var num: String = ""
    var orderId: String = ""
    var productName: String? = null
    var productImg: String? = null
    var orderNo: String? = null
}
