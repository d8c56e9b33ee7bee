/*
 * Bus event carrying a doctor's login status and id, always tagged 0.
 */
package com.dorvino.phone.bean.event

import android.majiaqi.lib.common.event.IBus

class DoctorLoginEvent(
    var status: String,
    var doctorId: String
) :
    IBus.AbsEvent() {

    override fun getTag(): Int {
        return 0
    }
}
