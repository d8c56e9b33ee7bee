/*
 * A serializable patient order holding clinic, doctor, patient and symptom fields, mostly as
 * strings with empty defaults. Two computed properties turn the orderType code plus isPay into a
 * display label, one for the clinic side and one for the doctor side. Both return an empty string
 * for a null or unrecognised code.
 */
package com.dorvino.phone.bean

import android.text.TextUtils
import java.io.Serializable

/**
 * 患者的订单
 */
class Order : Serializable {
    /**
     * Other code can read these but not assign them. Both start null.
     */
    var clinic: Clinic? = null
    private set
    var doctor: Doctor? = null
    private set
    var doctorPrice = 0.0
    var groupId:Long = 0
    var id:Long = 0
    var remark: String? = null//订单备注

    var orderId: String=""// 订单id <String>
    var clinicId: String=""// 门诊id <String>
    var doctorId: String=""// 医生Id <String>
    var name: String=""// 患者姓名 <String>
    var gender: String=""// 患者性别 <String>
    var age: String=""// 患者年龄 <String>
    var mobile: String=""// 患者手机 <String>
    var address: String?=""// 服务地址 <String>
    var shitSituation: String?=""// 大便情况 <String>
    var peeSituation: String?=""// 小便情况 <String>
    var symptom: String?=""// 症状 <String>
    var tongueImg: String?=""// 舌象图片URL <String>
    var patientsType: String?=""// 初/复诊 <String>
    var orderType: String?=""// 订单状态 <String>
    var isPay: String=""// 是否支付 （0：未支付） <String>
    var createTime: String=""// 创建时间 <String>
    var defecationCondition: String?=""
    var highNormal: String?=""
    var lowNormal: String?=""
    var hasFever: String?=""
    var hasSweat: String?=""
    var throatSwelling: String?=""
    var sputumColor: String?=""
    var hasAsked: String=""
    val clinicOrderTypeName: String
        get() {
            // Code "2" depends on isPay: exactly "0" gives the awaiting-payment label, and any
            // other value, including the empty default, gives completed.
            return orderType?.let {
                return@let when (it) {
                    "0" -> "待接单"
                    "1" -> "咨询中"
                    "2" -> if (TextUtils.equals(isPay, "0")) "待支付" else "已完成"
                    "3" -> "已评价"
                    "4" -> "已取消"
                    "5" -> "已拒绝"
                    else -> ""
                }
            } ?: ""

        }
    val doctorOrderTypeName: String
        get() {
            // Unlike the clinic mapping, "4" has no case here and returns "", and "3" shares the
            // completed label with paid "2".
            return orderType?.let {
                return@let when (it) {
                    "0" -> "待处理"
                    "1" -> "处理中"
                    "2" -> if (TextUtils.equals(isPay, "0")) "待付款" else "已完成"
                    "3" -> "已完成"
                    "5" -> "已拒绝"
                    else -> ""
                }
            } ?: ""
        }

}
