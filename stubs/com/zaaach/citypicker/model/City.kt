// Stand-in for zaaach CityPicker's City model (name, province, code), written from the app's callers.
package com.zaaach.citypicker.model

open class City(val name: String, val province: String, val code: String)
