/*
 * Serializable holder for the doctor id and login status parsed from push JSON.
 */
package com.dorvino.phone.jpush

import java.io.Serializable

class PushMsg : Serializable {
    var doctorId: String? = ""
    var loginStatus: String? = ""
}
