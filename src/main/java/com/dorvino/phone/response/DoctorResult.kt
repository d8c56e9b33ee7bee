/*
 * Response offering a single privately settable doctor, plus Doctor lists under doctors and data,
 * both empty by default.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.config.http.BaseResult

class DoctorResult : BaseResult() {
    var doctor: Doctor? = null
        private set
    val doctors: List<Doctor> = ArrayList()
    val data: List<Doctor> = ArrayList()
}
