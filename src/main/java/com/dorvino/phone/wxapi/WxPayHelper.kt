/*
 * Starts WeChat app payments from server prepay data held in a WxResult. judgeCanGo checks that
 * WeChat is installed and recent enough, showing a toast and returning false if not. wxPay then
 * builds a PayReq and sends it through the shared App.wxApi.
 */
package com.dorvino.phone.wxapi

import android.majiaqi.lib.tools.other.ToastHelper

import com.dorvino.phone.base.App
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq

import java.util.Date

class WxPayHelper(private val appId: String) {

    fun wxPay(params: WxResult) {
        val req = PayReq()
        req.appId = params.appId
        req.partnerId = params.mchId
        req.prepayId = params.prepayId
        req.nonceStr = params.nonceStr
        req.timeStamp = params.timeStamp
        // This is the fixed package value for app payment, not taken from params.
        req.packageValue = "Sign=WXPay"
        req.sign = params.sign
        req.extData = "app data"
        // Registers the constructor's appId before every send, while the request itself carries
        // params.appId.
        App.wxApi.run {
            registerApp(appId)
            sendReq(req)
        }
    }

    private fun getTimeStamp(): String {
        return (Date().time / 1000).toString()
    }

    fun judgeCanGo(): Boolean {
        if (!App.wxApi.isWXAppInstalled) {
            ToastHelper.DEFAULT.show("请先安装微信应用")
            return false
        }
        // Rejects installed WeChat versions whose supported API level is below the SDK's payment
        // minimum.
        if (App.wxApi.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
            ToastHelper.DEFAULT.show("请先更新微信应用")
            return false
        }
        return true
    }
}
