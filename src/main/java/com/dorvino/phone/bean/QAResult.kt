/*
 * Response wrapper whose read-only data lists question entries, each with an id, question text and
 * a nullable answer.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class QAResult : BaseResult() {

    val data: List<QA> = ArrayList()

    class QA {
        var id: String = ""
        var questions: String = ""//问题
        var answers: String? = ""//答案
    }
}
