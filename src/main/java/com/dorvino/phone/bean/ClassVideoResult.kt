/*
 * Response type whose data holds video series, an empty list by default.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

import java.util.ArrayList

class ClassVideoResult : BaseResult() {
    val data: List<VideoSeries> = ArrayList()
}
