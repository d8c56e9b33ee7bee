/*
 * Response wrapper carrying a list of order evaluations, empty by default.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class EvaluateResult : BaseResult() {
    val data = mutableListOf<ProductOrder.Evaluate>()
}
