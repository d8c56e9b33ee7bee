/*
 * Response type carrying one banner image value in adImg, empty by default.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class BannerResult : BaseResult() {
    var adImg = ""
}
