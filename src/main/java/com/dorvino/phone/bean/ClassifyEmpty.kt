/*
 * Tab entry whose title is classifyName; both icon getters return 0, and id is not used by any of
 * the three overrides.
 */
package com.dorvino.phone.bean

import com.flyco.tablayout.listener.CustomTabEntity

class ClassifyEmpty: CustomTabEntity {
    var id = ""
    var classifyName = ""

    override fun getTabTitle(): String {
        return classifyName
    }

    override fun getTabSelectedIcon(): Int {
        return 0
    }

    override fun getTabUnselectedIcon(): Int {
        return 0
    }
}
