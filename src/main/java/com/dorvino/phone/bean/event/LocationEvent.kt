/*
 * Bus event carrying a location status and optional info; the tag is the status.
 */
package com.dorvino.phone.bean.event

import android.majiaqi.lib.common.event.IBus

import com.dorvino.phone.bean.LocationInfo

data class LocationEvent(val status: Int, val info: LocationInfo?) :
    IBus.AbsEvent() {
    override fun getTag(): Int {
        return status
    }
}
