package com.dorvino.phone.version

import java.io.Serializable

/**
 * The newest published build: code is compared with the installed build's number.
 */
class APkVersion : Serializable {
    var code: Int = 0
    var name: String = ""
    var content: String = ""
    var url: String = ""
}
