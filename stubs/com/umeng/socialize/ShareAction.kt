// Stand-in for Umeng share's ShareAction, written from the app's caller (share/SharePickerDialog.kt):
// share() hands a web page to WeChat through the served WeChat open SDK; WeChat's answer comes back
// through WXCallbackActivity (the app's wxapi.WXEntryActivity) to the listener.
package com.umeng.socialize

import android.app.Activity
import android.graphics.Bitmap
import android.widget.Toast
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

class ShareAction(private val activity: Activity) {
    private var platform = SHARE_MEDIA.WEIXIN
    private var web: UMWeb? = null
    private var listener: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA) = apply { this.platform = platform }

    fun withMedia(web: UMWeb) = apply { this.web = web }

    fun setCallback(listener: UMShareListener) = apply { this.listener = listener }

    fun share() {
        listener?.onStart(platform)
        val appId = PlatformConfig.weixinAppId
        if (appId.isNullOrEmpty()) {
            listener?.onError(platform, IllegalStateException("WeChat app id not set: call PlatformConfig.setWeixin"))
            return
        }
        val api = WXAPIFactory.createWXAPI(activity, appId, true)
        if (!api.isWXAppInstalled) {
            // As Umeng's SDK does, the user is told that the platform's client is missing.
            Toast.makeText(activity, "没有安装微信，无法分享", Toast.LENGTH_SHORT).show()
            listener?.onError(platform, Throwable("WeChat is not installed"))
            return
        }
        api.registerApp(appId)
        val page = web ?: UMWeb("")
        val message = WXMediaMessage(WXWebpageObject(page.url)).apply {
            title = page.title
            description = page.description
            page.thumbImage?.toBitmap()?.let { setThumbImage(Bitmap.createScaledBitmap(it, THUMB_PX, THUMB_PX, true)) }
        }
        val req = SendMessageToWX.Req().apply {
            transaction = "webpage" + System.currentTimeMillis()
            this.message = message
            // Any platform value other than WEIXIN_CIRCLE is sent to a WeChat chat, so every share
            // opens WeChat in this stub, unlike Umeng, which shares to the platform that was set.
            scene = if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) SendMessageToWX.Req.WXSceneTimeline
            else SendMessageToWX.Req.WXSceneSession
        }
        pending = platform to listener
        if (!api.sendReq(req)) {
            pending = null
            listener?.onError(platform, Throwable("WeChat did not accept the share request"))
        }
    }

    internal companion object {
        private const val THUMB_PX = 120
        private var pending: Pair<SHARE_MEDIA, UMShareListener?>? = null

        /** Called by WXCallbackActivity with WeChat's answer to the last share. */
        fun deliver(errCode: Int, errStr: String?) {
            val (platform, listener) = pending ?: return
            pending = null
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> listener?.onResult(platform)
                BaseResp.ErrCode.ERR_USER_CANCEL -> listener?.onCancel(platform)
                else -> listener?.onError(platform, Throwable(errStr ?: "WeChat share failed ($errCode)"))
            }
        }
    }
}
