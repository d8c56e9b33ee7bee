// Stand-in for lljjcoder citypickerview's city entry: {"name":..,"districtList":[DistrictModel...]}.
// Written from the app's callers.
package com.lljjcoder.citypickerview.model

class CityModel(var name: String? = null, var districtList: List<DistrictModel> = emptyList())
