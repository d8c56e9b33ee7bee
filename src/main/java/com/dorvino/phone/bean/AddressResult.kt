/*
 * Response type whose data holds a list of addresses, an empty list by default.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

import java.util.ArrayList

/**
 * 地址列表实体类
 */
class AddressResult : BaseResult() {
    val data: List<Address> = ArrayList()
}
