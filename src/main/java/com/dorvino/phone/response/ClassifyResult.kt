/*
 * Response listing ClassifyEmpty items in data, empty list by default.
 */
package com.dorvino.phone.response

import com.dorvino.phone.bean.ClassifyEmpty
import com.dorvino.phone.config.http.BaseResult

class ClassifyResult : BaseResult() {
    val data: List<ClassifyEmpty> = ArrayList()
}
