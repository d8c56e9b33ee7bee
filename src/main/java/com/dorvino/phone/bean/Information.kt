/*
 * Serializable information article with title, writer, content and image fields, keeping its
 * discussion entries in a mutable list.
 */
package com.dorvino.phone.bean

import java.io.Serializable

class Information : Serializable {
    var id = ""
    var informationTitle = ""
    var informationWriter = ""
    var informationContent = ""
    var classifyId = ""
    var informationDescribe = ""
    var informationMainImg: String? = ""
    var discussList = mutableListOf<InformationDiscuss>()
}
