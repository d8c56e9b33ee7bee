// Stand-in for lljjcoder citypickerview's area data root, read by Gson from the app's asset
// area.json: {"dataList":[ProvinceModel...]}. Written from the app's callers.
package com.lljjcoder.citypickerview.model

class JsonArea(var dataList: List<ProvinceModel> = emptyList())
