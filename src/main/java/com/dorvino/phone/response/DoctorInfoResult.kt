/*
 * Response carrying one Doctor in data, null by default, privately settable.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.config.http.BaseResult

class DoctorInfoResult : BaseResult() {
    var data: Doctor? = null
        private set
}
