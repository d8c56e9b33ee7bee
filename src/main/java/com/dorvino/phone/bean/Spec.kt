/*
 * Serializable product spec holding its value, price and product ID, with the inventory kept as a
 * String.
 */
package com.dorvino.phone.bean

import java.io.Serializable

class Spec : Serializable {
    var id: String = ""
    var standardValue: String = ""
    var standardPrice: Double = 0.toDouble()
    var productId: String = ""
    var standardInventory: String = ""
}
