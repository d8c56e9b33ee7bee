/*
 * Response wrapper whose nullable data carries order amount and total as strings.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class DoctorCountResult : BaseResult() {
    var data: Count? = null

    class Count {
        var orderAmount = ""
        var orderTotal = ""
    }
}
