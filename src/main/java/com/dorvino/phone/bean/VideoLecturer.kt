/*
 * Serializable lecturer profile whose fields default to empty strings and a zero grade, filled in
 * after no-argument construction.
 */
package com.dorvino.phone.bean

import java.io.Serializable

class VideoLecturer() : Serializable {

    var id: String = ""
    var lecturerName: String = ""
    var lecturerTitle: String = ""
    var lecturerGrade: Float = 0f
    var lecturerBrief: String = ""
    var lecturerImg: String = ""

    companion object {
        /**
         * Builds a fresh instance with fixed sample name, title, brief and image; grade is set to
         * 4 and id stays empty.
         */
        fun buildTest(): VideoLecturer {
            val lecturer = VideoLecturer()
            lecturer.lecturerName = "Demo Lecturer"
            lecturer.lecturerTitle = "Android 精选老师"
            lecturer.lecturerGrade = 4f
            lecturer.lecturerBrief = "【教师简介】叽里呱啦一顿吹"
            lecturer.lecturerImg = "http://img0.imgtn.bdimg.com/it/u=2841648446,236398816&fm=26&gp=0.jpg"
            return lecturer
        }
    }

}
