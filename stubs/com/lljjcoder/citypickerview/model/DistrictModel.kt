// Stand-in for lljjcoder citypickerview's district entry: {"name":..,"zipcode":..}.
// Written from the app's callers.
package com.lljjcoder.citypickerview.model

class DistrictModel(var name: String? = null, var zipcode: String? = null)
