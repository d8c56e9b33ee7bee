// Stand-in for Umeng share's UMShareListener, written from the app's caller (share/SharePickerDialog.kt).
package com.umeng.socialize

import com.umeng.socialize.bean.SHARE_MEDIA

interface UMShareListener {
    fun onStart(p0: SHARE_MEDIA?)

    fun onResult(p0: SHARE_MEDIA?)

    fun onError(p0: SHARE_MEDIA?, p1: Throwable?)

    fun onCancel(p0: SHARE_MEDIA?)
}
