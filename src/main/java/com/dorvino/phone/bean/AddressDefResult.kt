/*
 * Response type whose data holds a single address, or null if none is set.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class AddressDefResult : BaseResult() {
    val data: Address? = null
}
