/*
 * Receives WeChat payment results and forwards their error codes on the app event bus. On
 * creation, contentViewId builds the WeChat API and passes it the launching intent, and
 * onNewIntent passes any later intents the same way. The SDK then calls onResp, which posts pay
 * responses and closes the activity.
 */
package com.dorvino.phone.wxapi

import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.event.BusProvider
import android.os.Bundle

import com.dorvino.phone.bean.event.RxBusWx
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : CommonActivity(), IWXAPIEventHandler {


    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun contentViewId(): Int {
        // The API is created here, as a side effect of contentViewId, so that the launching intent
        // is handled at once.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api!!.handleIntent(intent, this)
        return 0
    }

    override fun initData() {

    }

    override fun bindEvent() {

    }


    private var api: IWXAPI? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Relies on contentViewId having set api already; otherwise the !! throws.
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        // Only pay responses are forwarded and close the activity; any other response type is
        // ignored.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val result = resp.errCode
            BusProvider.getBus().post(RxBusWx(result))
            finish()
        }
    }
}
