/*
 * Response wrapper for an order-start check, carrying a list of strings.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

/**
 * 订单发起检查结果
 */
class OrderCheckResult:BaseResult() {
    val data = mutableListOf<String>()
}
