/*
 * Looks up an order by the "orderId" intent extra and shows its first record in a
 * ClinicPayFragment inside mContainerView. The lookup runs from initData and again whenever a new
 * intent arrives. An unsuccessful or empty result, or a network failure, shows a message dialog
 * and adds no fragment. Any message sent back through the fragment callback closes the activity.
 */
package com.dorvino.phone.clinic.pay

import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.imp.IFragmentCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AlertDialog

import com.dorvino.phone.R
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.OrderDetailResult

class ClinicPayActivity : CommonActivity(), IFragmentCallback {

    override fun onHandlerMessage(msg: Any) {
        // The message content is ignored, so every callback ends the activity.
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes the following query read the new orderId rather than
        // the one the activity started with.
        setIntent(intent)
        queryOrderByOrderId()
    }

    override fun initData() {
        queryOrderByOrderId()
    }

    private fun queryOrderByOrderId() {
        val orderId = intent?.getStringExtra("orderId") ?: ""
        // A missing or empty id sends no request and leaves the container empty.
        if (TextUtils.isEmpty(orderId)) return
        Client.observe(Client.dataApi.getPatientsByOrderId(orderId))
            .compose(bindToLifecycle())
            .doOnSubscribe { showLoading("正在加载") }
            .subscribe(object : XSubscriber<OrderDetailResult>() {
                override fun onSuccess(data: OrderDetailResult) {
                    hideLoading()
                    // This check comes before data.data[0] is read.
                    if (!data.isSuccess || Kits.XEmpty.check(data.data)) {
                        AlertDialog.Builder(context)
                                .setMessage("未获取到订单信息")
                                .setPositiveButton("知道了") { dialog, which -> }
                                .show()
                        return
                    }
                    // Only the first successful result adds a fragment; later results leave the
                    // existing fragment in place.
                    if (findFragment(ClinicPayFragment::class.java) == null) {
                        loadRootFragment(R.id.mContainerView, ClinicPayFragment.newInstances(data.data[0]))
                    }
                }

                override fun onFail(error: NetError) {
                    hideLoading()
                    AlertDialog.Builder(context)
                            .setMessage("未获取到订单信息，${error.message ?: ""}")
                            .setPositiveButton("知道了") { dialog, which -> }
                            .show()
                }
            })
    }

    override fun contentViewId(): Int {
        return R.layout.comment_activity
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun bindEvent() {

    }
}
