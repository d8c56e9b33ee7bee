/*
 * Holds one video entry's URLs, title, timing strings and price, and is serializable so it can be
 * passed whole. buildTestData supplies sample entries, and isLimit flags partial access.
 */
package com.dorvino.phone.bean

import android.text.TextUtils
import java.io.Serializable

/**
 * 视频类
 */
class MediaData(
    var type: String="",
    var videoUrl:String="",
    var thumbImage:String="",
    var title:String="",
    var uploadTime:String="",
    var videoLength:String="",
    var limitLength:String="",
    var price:Double=0.0
):Serializable {
    companion object{
        /**
         * Returns three fixed entries priced 0.0, 15.0 and 13.0. Only the first has equal video
         * and limit lengths, so it alone reports isLimit false.
         */
        fun buildTestData():List<MediaData>{
            val datas1= MediaData("免费","https://media-bucket.example/759ef042c888e90d2bfa5b9e04afeb38.mp4","https://media-bucket.example/759ef042c888e90d2bfa5b9e04afeb38.mp4?x-oss-process=video/snapshot,t_10000,m_fast","章节1 - 测试资源（微信开发教程）","2020.03.03","01:07:16","01:07:16",0.0)
            val datas2= MediaData("试听","https://media.w3.org/2010/05/sintel/trailer.mp4","http://img.aiimg.com/uploads/allimg/141007/263915-14100G20206.jpg","章节2 - 测试资源（动画片）","2020.03.03","00:00:52","00:00:06",15.0)
            val datas3= MediaData("收费","https://www.w3school.com.cn/example/html5/mov_bbb.mp4","http://pic1.cxtuku.com/00/10/97/b70481704d0e.jpg","章节3 - 测试资源（动画片）","2020.03.03","00:00:10","00:00:00",13.0)
            return mutableListOf<MediaData>(datas1,datas2,datas3)
        }
    }

    /**
     * Compares the lengths as plain text, so "00:00:52" against "00:00:06" gives true, and equal
     * durations written differently also count as limited.
     */
    fun isLimit()= !TextUtils.equals(videoLength,limitLength)
}
