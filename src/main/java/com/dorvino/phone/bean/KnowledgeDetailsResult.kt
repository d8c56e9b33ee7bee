/*
 * Response wrapper holding a single Knowledge entry, null until populated.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.config.http.BaseResult

class KnowledgeDetailsResult :BaseResult(){
    var data: Knowledge? = null
}
