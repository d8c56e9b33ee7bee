/*
 * Serializable comment on an information item, linked back to it by informationId.
 */
package com.dorvino.phone.bean

import java.io.Serializable

class InformationDiscuss:Serializable{
    var id = ""
    var discussUserIcon: String? = ""
    var discussUserName = ""
    var discussContent = ""
    var informationId = ""
    var createTime = ""
}
