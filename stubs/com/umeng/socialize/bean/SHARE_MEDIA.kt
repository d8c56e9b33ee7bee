// Stand-in for Umeng share's SHARE_MEDIA platform enum, written from the app's callers
// (share/SharePickerDialog.kt): WeChat chat and WeChat Moments.
package com.umeng.socialize.bean

enum class SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
