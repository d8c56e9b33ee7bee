/*
 * A BaseResult response whose data carries a list of Information items.
 */
package com.dorvino.phone

import com.dorvino.phone.bean.Information
import com.dorvino.phone.config.http.BaseResult

import java.util.ArrayList

class InformationResult : BaseResult() {
    val data: List<Information> = ArrayList()
}
