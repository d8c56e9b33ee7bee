/*
 * Holds the address parts of a location.
 */
package com.dorvino.phone.bean

class LocationInfo {
    var countryName: String = ""
    var province: String = ""
    var cityName: String = ""
    var addressLine: String = ""
    var featureName: String = ""

    /**
     * Concatenates with no separators and leaves out countryName; empty parts add nothing.
     */
    fun buildFullInfo(): String {
        return province + cityName + addressLine + featureName
    }

}
