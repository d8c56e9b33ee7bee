/*
 * Adapts a tab id, a title and selected and unselected icon resources to the CustomTabEntity
 * interface of FlycoTabLayout, which reads the title and icons through the overridden getters.
 */
package com.dorvino.phone.bean

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(var tabId: String, var tabName: String, var selectedIcon: Int, var unSelectedIcon: Int) : CustomTabEntity {

    /**
     * Secondary constructors default tabId to an empty string and both icon resources to 0.
     */
    constructor(tabName: String) : this("",tabName, 0, 0)

    constructor(tabId: String, tabName: String) : this(tabId,tabName, 0, 0)

    override fun getTabTitle(): String = tabName

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
