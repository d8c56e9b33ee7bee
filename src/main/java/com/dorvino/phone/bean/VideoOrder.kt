package com.dorvino.phone.bean

/**
 * Order data. totalPrice is the current price, orderPrice the original and couponPrice the coupon
 * discount. videoIds starts empty.
 */
class VideoOrder {

    //现价
    var totalPrice: Double = 0.0
    //原价
    var orderPrice: Double = 0.0
    //优惠券折扣
    var couponPrice: Double = 0.0
    //优惠券Id
    var couponId: String = ""
    //课程名称
    var curriculumTitle: String = ""
    //课程图片
    var curriculumImg: String = ""
    //主讲老师ID
    var courseLecturerId: String = ""
    //主讲老师姓名
    var courseLecturerName: String = ""
    //系列课ID
    var seriesId: String = ""
    //需要购买的视频ID
    var videoIds: List<String> = ArrayList()
    //用户Id
    var userId: String = ""
    //支付方式
    var payMode: String = ""
}
