// Stand-in for zaaach CityPicker's HotCity: a city shown in the dialog's hot-city section,
// written from the app's callers.
package com.zaaach.citypicker.model

class HotCity(name: String, province: String, code: String) : City(name, province, code)
