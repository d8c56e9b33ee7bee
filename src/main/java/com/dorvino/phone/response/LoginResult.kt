/*
 * Login response where type decides whether LoginPresent reads clinic or doctor, both nullable.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.Clinic
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.config.http.BaseResult

class LoginResult : BaseResult() {
    var type = ""
    var clinic: Clinic? = null
    var doctor: Doctor? = null
}
