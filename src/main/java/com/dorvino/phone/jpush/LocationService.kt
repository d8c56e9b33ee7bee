package com.dorvino.phone.jpush

import android.app.Service
import android.content.Intent
import android.location.LocationListener
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.os.IBinder
import com.dorvino.phone.base.App
import com.dorvino.phone.bean.LocationInfo
import com.dorvino.phone.bean.event.LocationEvent
import com.dorvino.phone.tools.LocationHelper

/**
 * Keeps locating while it runs: each fix is stored in App and posted as a LocationEvent.
 */
class LocationService : Service() {
    private var listener: LocationListener? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        listener = LocationHelper.buildListener(object : ISimpleCallback<LocationInfo> {
            override fun result(data: LocationInfo) {
                App.setLocationInfo(data)
                BusProvider.getBus().post(LocationEvent(0, data))
            }
        })
        LocationHelper.start(listener)
    }

    override fun onDestroy() {
        LocationHelper.stop(listener)
        super.onDestroy()
    }
}
