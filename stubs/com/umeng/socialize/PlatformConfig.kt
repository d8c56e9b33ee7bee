// Stand-in for Umeng share's PlatformConfig: holds the WeChat app id that ShareAction and
// WXCallbackActivity hand to the WeChat open SDK. The app's Application calls setWeixin.
package com.umeng.socialize

object PlatformConfig {
    internal var weixinAppId: String? = null
        private set

    @JvmStatic
    fun setWeixin(appId: String, secret: String) {
        weixinAppId = appId
    }
}
