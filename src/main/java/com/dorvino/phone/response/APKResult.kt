/*
 * Response wrapping an APkVersion in data, null by default, privately settable.
 */
package com.dorvino.phone.response

import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.version.APkVersion

class APKResult : BaseResult() {
    var data: APkVersion? = null
        private set
}
