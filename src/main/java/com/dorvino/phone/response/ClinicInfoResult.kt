/*
 * Response carrying one Clinic in data, null until it is assigned.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.Clinic
import com.dorvino.phone.config.http.BaseResult

class ClinicInfoResult : BaseResult() {
    var data: Clinic? = null
}
