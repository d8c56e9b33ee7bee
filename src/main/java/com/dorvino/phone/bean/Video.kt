/*
 * Serializable video record whose fields default to empty or zero; limitCount turns the
 * colon-separated audition time into milliseconds, and vipStatus exposes videoType under another
 * name.
 */
package com.dorvino.phone.bean

import android.majiaqi.lib.tools.Kits
import android.text.TextUtils
import java.io.Serializable

class Video(
        var id: String = "",
        //视频标题
        var videoTitle: String = "",
        var videoViceTitle: String = "",
        //视频地址
        var videoPath: String = "",
        //视频图片地址
        var videoImgPath: String = "",
        //视频大小
        var videoSize: String = "",
        //视频的学习人数
        var learningNum: String = "",
        //视频的所属系列Id
        var videoSeriesId: String = "",
        //试看视频的时间限制
        var auditionTime: String = "",
        //视频的时长
        var videoTime: String = "",
        //视频的播放时长
        var time: String = "",
        //见VipStatus
        var videoType: String = "",
        //视频的价格
        var videoPrifce: Double = 0.0,
        //是否是会员免费视频
        var isMemberFree: Int = 0,
        var checked: Boolean = false
) : Serializable {

    /**
     * Read-only alias that reads videoType on each access, so it tracks that field.
     */
    val vipStatus: String
        get() = videoType

    // 将 "时:分:秒" 格式的试看时长转换为毫秒
    fun limitCount(): Long {
        var millisecond = 0L
        // Empty pieces are dropped, so "1::30" becomes only two parts and then hits the missing
        // third index below.
        val enc = auditionTime.split(":")
                .filterNot { TextUtils.isEmpty(it) }
                .toList()
        if (Kits.XEmpty.check(enc)) {
            return millisecond
        }
        try {
            // Example: "00:02:30" gives 0 + 120000 + 30000 = 150000. Fewer than three parts or a
            // non-numeric part throws, and the empty catch leaves millisecond at 0; parts beyond
            // the third are ignored.
            millisecond = enc[0].toLong() * 60 * 60 * 1000 +
                    enc[1].toLong() * 60 * 1000 +
                    enc[2].toLong() * 1000
        } catch (e: Exception) {
        }
        return millisecond
    }

}
