/*
 * Response listing Area items in areas, an empty list by default.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.Area
import com.dorvino.phone.config.http.BaseResult

class AreaResult : BaseResult() {
    val areas: List<Area> = ArrayList()
}
