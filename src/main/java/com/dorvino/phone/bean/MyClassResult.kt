package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

/**
 * 我的班级列表结果
 */
class MyClassResult:BaseResult() {
    //数据
    val data = mutableListOf<VideoSeries>()
}
