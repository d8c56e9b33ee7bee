/*
 * Bus event holding only a status code, which is also its tag.
 */
package com.dorvino.phone.bean.event

import android.majiaqi.lib.common.event.IBus

class RxBusWx(val status: Int) :
    IBus.AbsEvent() {
    override fun getTag(): Int {
        return status
    }
}
