// Stand-in for zaaach CityPicker's LocatedCity: the current-location entry of the dialog,
// written from the app's callers.
package com.zaaach.citypicker.model

class LocatedCity(name: String, province: String, code: String) : City(name, province, code)
