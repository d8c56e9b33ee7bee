/*
 * Response carrying one Clinic under the clinic field, null by default.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.Clinic
import com.dorvino.phone.config.http.BaseResult

class ClinicResult : BaseResult() {
    var clinic: Clinic? = null
}
