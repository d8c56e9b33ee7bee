/*
 * Response carrying one adImg string, empty by default, beyond BaseResult.
 */
package com.dorvino.phone.response

import com.dorvino.phone.config.http.BaseResult

class ADResult : BaseResult() {
    var adImg: String = ""
}
