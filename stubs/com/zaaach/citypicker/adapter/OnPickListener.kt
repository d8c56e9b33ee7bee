// Stand-in for zaaach CityPicker's OnPickListener: the three callbacks of the city dialog,
// written from the app's callers.
package com.zaaach.citypicker.adapter

import com.zaaach.citypicker.model.City

interface OnPickListener {
    fun onPick(position: Int, data: City)
    fun onLocate()
    fun onCancel()
}
