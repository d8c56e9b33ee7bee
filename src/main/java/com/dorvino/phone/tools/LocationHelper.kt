/*
 * Turns platform location updates into LocationInfo objects. buildListener makes a listener that
 * reverse-geocodes each fix and reports the result to a callback. start checks the coarse and fine
 * location permissions and then registers that listener with the GPS and network providers that
 * exist. stop unregisters it. Callers keep the listener returned by buildListener and hand the
 * same one to both start and stop.
 */
package com.dorvino.phone.tools

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.ToastHelper
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.dorvino.phone.bean.LocationInfo
import java.io.IOException
import java.util.Locale

object LocationHelper {
    /**
     * Fetched once, when the object is first used, from XConf.context, so that context has to be
     * available by then.
     */
    private val locationManager: LocationManager = XConf.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun buildListener(callback: ISimpleCallback<LocationInfo>?): LocationListener {
        return object : LocationListener {
            override fun onLocationChanged(location: Location) {
                val geocoder = Geocoder(XConf.context, Locale.getDefault())
                var addressList: List<Address> = try {
                    // Only the first match is asked for. A null result or an IOException both
                    // leave an empty list, so the callback still gets a LocationInfo, just without
                    // address fields.
                    geocoder.getFromLocation(location.latitude, location.longitude, 1) ?: mutableListOf()
                } catch (e: IOException) {
                    e.printStackTrace()
                    mutableListOf<Address>()
                }

                val locationInfo = LocationInfo()

                // Each field is copied only when it is non-empty, so missing parts keep
                // LocationInfo's defaults.
                if (!Kits.XEmpty.check(addressList)) {
                    val address = addressList[0]

                    var countryName = address.countryName ?: ""
                    if (!TextUtils.isEmpty(countryName)) {
                        locationInfo.countryName = countryName
                    }

                    val adminArea = address.adminArea ?: ""
                    if (!TextUtils.isEmpty(adminArea)) {
                        locationInfo.province = adminArea
                    }

                    val locality = address.locality ?: ""
                    if (!TextUtils.isEmpty(locality)) {
                        locationInfo.cityName = locality
                    }

                    // strip country, province and city from each address line; the last non-empty remainder is kept
                    for (i in 0 until Integer.MAX_VALUE) {
                        // The loop ends at the first index that has no address line.
                        if (address.getAddressLine(i) == null) break
                        var addressLine = address.getAddressLine(i) ?: ""
                        if (!TextUtils.isEmpty(addressLine)) {
                            // Names that were null became empty strings, and replacing an empty
                            // string with an empty string leaves the line unchanged. Example: with
                            // country A, province B and city C, the line "ABCx" becomes "x".
                            if (addressLine.contains(countryName)) {
                                addressLine = addressLine.replace(countryName, "")
                            }

                            if (addressLine.contains(adminArea)) {
                                addressLine = addressLine.replace(adminArea, "")
                            }

                            if (addressLine.contains(locality)) {
                                addressLine = addressLine.replace(locality, "")
                            }

                            // A later non-empty remainder overwrites an earlier one.
                            if (!TextUtils.isEmpty(addressLine)) {
                                locationInfo.addressLine = addressLine
                            }
                        }
                    }

                    val featureName = address.featureName ?: ""
                    if (!TextUtils.isEmpty(featureName)) {
                        locationInfo.featureName = featureName
                    }
                }
                // Called on every fix, even when geocoding found nothing.
                callback?.result(locationInfo)
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }
    }

    /**
     * Removing the listener stops updates from both providers, since start registers the same
     * listener with each.
     */
    fun stop(locationListener: LocationListener?) {
        if (locationListener == null) return
        locationManager.removeUpdates(locationListener)
    }

    /**
     * Both permissions are checked before the null listener check, so a denial shows the toast
     * even when there is no listener. Either denial returns without registering.
     */
    fun start(locationListener: LocationListener?) {
        if (ContextCompat.checkSelfPermission(XConf.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ToastHelper.DEFAULT.show("未授予位置权限，定位功能无法使用")
            return
        }
        if (ContextCompat.checkSelfPermission(XConf.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ToastHelper.DEFAULT.show("未授予位置权限，定位功能无法使用")
            return
        }
        if (locationListener == null) return
        // Updates are asked for with a 5 ms minimum time and a 10 m minimum distance. When both
        // providers exist, each one delivers fixes to the same listener.
        if (locationManager.allProviders.indexOf(LocationManager.GPS_PROVIDER) >= 0) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5, 10f, locationListener)
        }
        if (locationManager.allProviders.indexOf(LocationManager.NETWORK_PROVIDER) >= 0) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5, 10f, locationListener)
        }
    }
}
