// Stand-in for lljjcoder citypickerview's province entry: {"name":..,"cityList":[CityModel...]}.
// Written from the app's callers.
package com.lljjcoder.citypickerview.model

class ProvinceModel(var name: String? = null, var cityList: List<CityModel> = emptyList())
