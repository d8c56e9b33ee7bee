/*
 * Serializable profile holder; every field has a default, so it can be built with no arguments.
 */
package com.dorvino.phone.bean

import java.io.Serializable

class Teacher(
        var headUrl: String = "",
        var label: String = "",
        var evaluate: Float = 0.0f,
        var describe: String = ""
) : Serializable {

    companion object {
        /**
         * Returns a new instance with fixed sample strings and a rating of 1.
         */
        fun buildTestData(): Teacher {
            return Teacher("http://img.aiimg.com/uploads/allimg/141007/263915-14100G20206.jpg"
                    , "所属行业？？（待定）"
                    , 1f
                    , "【医生简介】老司机么得，吹一起儿")
        }
    }
}
