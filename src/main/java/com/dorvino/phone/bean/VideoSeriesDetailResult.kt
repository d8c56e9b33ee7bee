/*
 * Response wrapper whose data holds the parsed VideoSeries, or null.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class VideoSeriesDetailResult : BaseResult() {

    var data: VideoSeries? = null

}
