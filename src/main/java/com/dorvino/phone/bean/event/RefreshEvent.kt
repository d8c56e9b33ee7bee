package com.dorvino.phone.bean.event

import android.majiaqi.lib.common.event.IBus

/**
 * Asks the lists that show orders to reload; status names the order status that changed, -1 for
 * any.
 */
class RefreshEvent(val status: Int = -1) : IBus.AbsEvent() {
    override fun getTag(): Int {
        return status
    }
}
