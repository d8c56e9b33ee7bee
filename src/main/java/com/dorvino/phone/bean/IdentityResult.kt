/*
 * Response wrapper exposing a clinicType integer that defaults to 1.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class IdentityResult : BaseResult() {
    var clinicType = 1
}
