/*
 * Loads one order's details from the "orderId" intent extra and shows the first returned record in
 * a fragment, or an alert when nothing usable comes back. initData and onNewIntent both run the
 * same query. The fragment is attached only once, so a later successful query does not replace a
 * fragment already shown. Any message from the fragment callback closes the activity.
 */
package com.dorvino.phone.clinic.order.client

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

class OrderDetailActivity : CommonActivity(), IFragmentCallback {


    override fun initData() {
        queryOrderByOrderId()
    }

    private fun queryOrderByOrderId() {
        // A missing intent or extra becomes an empty id, and an empty id ends the method with no
        // request, loading indicator or message.
        val orderId = intent?.getStringExtra("orderId") ?: ""
        if (TextUtils.isEmpty(orderId)) {
            return
        }
        // The request is tied to the activity's lifecycle. The loading indicator appears on
        // subscribe, and both callbacks hide it first.
        Client.observe<OrderDetailResult>(Client.dataApi.getPatientsByOrderId(orderId))
                .compose(bindToLifecycle())
                .doOnSubscribe({ showLoading("正在加载") })
                .subscribe(object : XSubscriber<OrderDetailResult>() {
                    override fun onSuccess(data: OrderDetailResult) {
                        hideLoading()
                        if (data.isSuccess && !Kits.XEmpty.check(data.data)) {
                            if (findFragment(OrderDetailFragment::class.java) == null) {
                                // Only element 0 of the result list is passed on; any further
                                // records are ignored.
                                loadRootFragment(R.id.mContainerView, OrderDetailFragment.newInstances(data.data[0]))
                            }
                        } else {
                            AlertDialog.Builder(context)
                                    .setMessage("未获取到订单信息")
                                    .setPositiveButton("知道了") { dialog, which ->

                                    }
                                    .show()
                        }
                    }

                    override fun onFail(error: NetError) {
                        hideLoading()
                        AlertDialog.Builder(context)
                                .setMessage("未获取到订单信息，${error.message ?: ""}")
                                .setPositiveButton("知道了") { _, _ -> }
                                .show()
                    }


                })
    }

    override fun contentViewId(): Int = R.layout.comment_activity

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun bindEvent() {
    }

    override fun onHandlerMessage(msg: Any) {
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent has to come before the query, because the query reads the order id from the
        // activity's current intent.
        setIntent(intent)
        queryOrderByOrderId()
    }

}
