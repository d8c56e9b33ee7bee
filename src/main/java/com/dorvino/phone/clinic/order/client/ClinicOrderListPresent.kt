/*
 * Loads and withdraws the clinic's patient orders for the order list screen attached as v. Each
 * request is an ArrayMap of parameters sent with observe on dataApi and tied to the view's
 * lifecycle through bindToLifecycle. Every view update goes through the nullable v, so a detached
 * view simply skips it.
 */
package com.dorvino.phone.clinic.order.client

import android.majiaqi.lib.common.present.XPresent
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import androidx.collection.ArrayMap
import com.dorvino.phone.bean.Order
import com.dorvino.phone.config.Config.SP
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client.dataApi
import com.dorvino.phone.config.http.Client.observe
import com.dorvino.phone.im.JEvent
import com.dorvino.phone.response.OrdersResult

class ClinicOrderListPresent : XPresent<ClinicOrderListFragment>() {
    fun queryOrders(orderType: String, patientsType: String) {
        val params: ArrayMap<String, Any> = ArrayMap()
        // The clinic is identified by the logged-in user id stored in SP; when nothing is stored,
        // the empty default is sent.
        params["clinicId"] = SP["user_Id", ""] as String
        params["orderType"] = orderType
        params["patientsType"] = patientsType

        observe(dataApi.getPatientsList(params))
            .compose(v?.bindToLifecycle())
            .subscribe(object : XSubscriber<OrdersResult>() {
                override fun onSuccess(data: OrdersResult) {
                    // The refresh indicator is stopped on success and on failure alike, so it
                    // never keeps spinning after a reply.
                    v?.finishRefresh()
                    if (data.isSuccess)
                        // A successful reply replaces the adapter's contents with data.patients; a
                        // server-reported failure only shows its message.
                        v?.mOrderAdapter?.refresh(data.patients)
                    else v?.toast(data.msg)
                }

                override fun onFail(error: NetError) {
                    v?.finishRefresh()
                    v?.toast(error.message ?: "")
                }
            })
    }

    /**
     * Deletes the order on the server by orderId; the list is updated only after the server
     * confirms it.
     */
    fun withdraw(orderId: Long, position: Int, order: Order) {
        val params: ArrayMap<String, Any> = ArrayMap()
        params["patientsId"] = orderId
        observe(dataApi.deletePatients(params))
            .compose(v?.bindToLifecycle())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    if (data.isSuccess) {
                        // The order's doctor is told of the withdrawal over IM before the row
                        // goes; with no doctor, an empty identifier is sent.
                        JEvent.pushClinicWithdrawOrder(order.doctor?.identifier ?: "", order.name, order.orderId)
                        // The row is removed by the order itself, as the position captured when
                        // withdraw was called may be stale by now.
                        v?.mOrderAdapter?.removeData(arrayListOf(order))
                    } else v?.toast(data.msg)
                }

                override fun onFail(error: NetError) {
                    v?.toast(error.message ?: "")
                }
            })
    }
}
