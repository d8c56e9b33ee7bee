/*
 * Receives JPush wake callbacks, keeps the base handling through super, then writes an error-level
 * log entry.
 */
package com.dorvino.phone.jpush

import android.content.Context
import android.util.Log
import cn.jpush.android.service.WakedResultReceiver

class MyWakedResultReceiver : WakedResultReceiver() {

    override fun onWake(context: Context?, wakeType: Int) {
        super.onWake(context, wakeType)
Log.e("waked","aaaa")
    }
}
