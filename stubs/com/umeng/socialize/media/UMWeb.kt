// Stand-in for Umeng share's UMWeb: a web link to share, with title, description and thumbnail,
// written from the app's caller (share/SharePickerDialog.kt).
package com.umeng.socialize.media

class UMWeb(internal val url: String) {
    var title: String = ""
    var description: String = ""
    internal var thumbImage: UMImage? = null

    fun setThumb(thumb: UMImage) {
        thumbImage = thumb
    }
}
