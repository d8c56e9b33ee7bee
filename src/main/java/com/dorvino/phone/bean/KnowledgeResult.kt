/*
 * Response wrapper holding a list of Knowledge entries, empty by default.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class KnowledgeResult :BaseResult(){
    var data: MutableList<Knowledge> = mutableListOf()
}
