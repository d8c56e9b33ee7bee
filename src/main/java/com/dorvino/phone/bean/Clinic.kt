package com.dorvino.phone.bean

import java.io.Serializable

class Clinic : Serializable {
    var isCheck: Int = 0   //0选中
    var status: Int = 0   //0审核状态
    var id = ""             //用户id
    var name = ""       //真实名
    var clinicName = ""       //诊所名称
    var clinicIcon = ""       //诊所头像
    var location = ""       //详细地址
    var address = ""
    var password = ""
    var medicalLicense = ""//执业证书
    var mobile = ""
    var identifier = ""//专业证书
    var mobileCode = ""
    var province = ""
    var cityName = ""
    var district = ""
    /**
     * This is the only nullable field; every other field starts non-null.
     */
    var invitationCode: String? = ""
    /**
     * Defaults to 1. Values 1 to 4 follow the note beside it.
     */
    var clinicType = 1 //1:西医 2:中医 3：中西医 4 ：社康
}
