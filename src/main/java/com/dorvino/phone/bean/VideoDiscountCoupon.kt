/*
 * Coupon record that plugs into BaseLabel's item methods, showing its description as the name and
 * its id as the key.
 */
package com.dorvino.phone.bean

import java.io.Serializable

class VideoDiscountCoupon : BaseLabel(), Serializable {

    var id: String = ""
    var videoSeriesId: String = ""
    var discountAmount = 0.0
    var grossAmount = 0.0
    var expirationTime: String = ""
    var openTime: String = ""
    var describe: String = ""

    /**
     * No icon resource, so this returns 0.
     */
    override fun getResId(): Int {
        return 0
    }

    override fun getItemName(): String {
        return describe
    }

    override fun getItemId(): String {
        return id
    }

}
