/*
 * Serializable doctor record whose fields default to zero or empty strings, with a derived display
 * name built from name and nickname.
 */
package com.dorvino.phone.bean

import android.text.TextUtils
import java.io.Serializable

class Doctor : Serializable {
    var grade = 0.0
    var isCheck = 0
    var online = 0
    var price = 0.0
    var status = 0
    var doctorId = ""
    var name = ""
    var workUnit = ""
    var workAddress = ""
    var password = ""
    var medicalLicense = ""
    var mobile = ""
    var gradeNum = ""
    var doctorTypeId = ""
    var identifier = ""
    var doctorType = ""
    var mobileCode = ""
    var doctorIcon: String? = ""
    var doctorNickname: String? = ""
    var invitationCode: String? = ""
    var hasTongue = ""

    // First character of the name plus "医生"; a non-empty nickname takes precedence
    val doctorName: String get() {
        var name = name
        // Names of one character or empty stay unchanged, so "王" stays "王", while "王明" becomes
        // "王医生".
        if (name.length > 1) {
            name = name.substring(0, 1) + "医生"
        }
        // TextUtils.isEmpty treats null and "" alike, so only a real nickname replaces the
        // shortened name.
        if (!TextUtils.isEmpty(doctorNickname)) {
            name = doctorNickname ?: ""
        }
        return name
    }
}
