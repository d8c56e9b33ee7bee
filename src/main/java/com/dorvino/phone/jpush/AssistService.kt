/*
 * A bound service whose binder hands same-process clients the running AssistService instance
 * directly.
 */
package com.dorvino.phone.jpush

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class AssistService : Service() {

    override fun onBind(intent: Intent): IBinder {

        return LocalBinder()
    }

    inner class LocalBinder : Binder() {

        fun getService(): AssistService = this@AssistService
    }
}
