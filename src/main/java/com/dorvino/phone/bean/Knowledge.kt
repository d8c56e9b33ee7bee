/*
 * Recipe entry whose text fields are nullable strings, with its drugs held as a nested Detail list
 * that starts empty.
 */
package com.dorvino.phone.bean

class Knowledge {
    var remark: String? = null
    var recipeAme: String? = null
    var effect: String? = null
    var doMethod: String? = null
    var id: String? = null
    var no: String? = null
    var location: String? = null
    var drugList = mutableListOf<Detail>()

    class Detail {
        // Price is a Double defaulting to 0.0, unlike the nullable string fields beside it.
        var price = 0.0
        var count: String? = null
        var no: String? = null
        var medicineName: String? = null
        var util: String? = null
        var infoNo: String? = null
        var infoId: String? = null

    }
}
