/*
 * Mutable, Serializable holder for one video series: title, lecturer, price, intro, schedule,
 * cover image, its videos and coupons. Unset fields stay as empty strings, zero, empty lists or a
 * null lecturer.
 */
package com.dorvino.phone.bean

import java.io.Serializable

class VideoSeries : Serializable {

    var id = ""           //课程id
    var curriculumTitle = ""    //课程名称
    var curriculumLabel = ""   //课程标签
    var lecturer: VideoLecturer? = null  //讲师信息
    var totalPrice: Double = 0.0   //总价格
    var curriculumIntro = ""  //课程简介
    var curriculumVideoNum = ""  //全系列视频个数
    var curriculumLearningNum: Int = 0  //学习人数
    var curriculumTime = ""     //系列课时间
    var curriculumLocation = ""  //系列课地点
    var mainImg: String? = ""        //系列课封面图
    /**
     * Declared read-only but holds a mutable list, so a fresh object is never null.
     */
    var videos: List<Video> = mutableListOf()
    var videoCouponList: List<VideoDiscountCoupon> = mutableListOf()
    var isFree = ""    //视频系列主题是否免费
    var fullReduction = ""      //视频系列主题满减金额


}
