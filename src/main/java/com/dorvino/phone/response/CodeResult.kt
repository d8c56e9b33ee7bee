/*
 * Response carrying a mobileCode string, empty by default, beyond BaseResult.
 */
package com.dorvino.phone.response

import com.dorvino.phone.config.http.BaseResult

class CodeResult : BaseResult() {
    var mobileCode: String = ""
}
