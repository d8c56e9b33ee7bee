/*
 * Presenter for DoctorMainFragment that loads banner ads and the doctor's patient orders, and
 * sends accept or refuse decisions for an order. Each call runs through Client.dataApi, is bound
 * to the view lifecycle and reports back through v, whose null-safe calls skip updates when no
 * view is attached. Accepting and refusing both call updatePatients and differ in the orderType
 * code and agree's extra groupId.
 */
package com.dorvino.phone.doctor

import android.majiaqi.lib.common.present.XPresent
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import androidx.collection.ArrayMap
import com.dorvino.phone.bean.Order
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.im.JEvent
import com.dorvino.phone.response.ADResult
import com.dorvino.phone.response.OrdersResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DoctorMainPresent : XPresent<DoctorMainFragment>() {

    fun loadData() {
        // Schedulers are set here directly rather than through Client.observe: work runs on a new
        // thread and results arrive on the main thread.
        Client.dataApi.getDoctorAd()
            .compose(v?.bindToLifecycle())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : XSubscriber<ADResult>() {
                override fun onSuccess(data: ADResult) {
                    if (data.isSuccess) {
                        // adImg is a comma-separated list. For example, "a.jpg,b.jpg" gives two
                        // banner entries.
                        val split = data.adImg.split(",")
                        // The banner list is stored globally in Config.AD before the view is asked
                        // to rebuild the banner.
                        Config.AD.bannerData = split

                        v?.bannerConfig()
                    }
                }

                override fun onFail(error: NetError) {
                    v?.toast(error.message ?: "")
                }
            })
    }

    fun queryPatientsForDoc(orderType: String) {
        val params = ArrayMap<String, Any>().apply {
            put("doctorId", Config.SP.get("user_Id", "") as String)
            put("orderType", orderType)
        }

        Client.observe(
            Client.dataApi.getPatientsForDoc(params)
        ).compose(v?.bindToLifecycle())
            .subscribe(object : XSubscriber<OrdersResult>() {
                override fun onSuccess(data: OrdersResult) {
                    // finishRefresh is called on every outcome, before anything else.
                    v?.finishRefresh()
                    if (data.isSuccess) {
                        v?.mWaitOrderAdapter?.refresh(data.patients)
                        // The notice is shown only when the returned list is non-empty. Server
                        // errors and network failures always hide it.
                        v?.showNotice(!Kits.XEmpty.check(data.patients))
                    } else {
                        v?.toast(data.msg)
                        v?.showNotice(false)
                    }
                }

                override fun onFail(error: NetError) {
                    v?.finishRefresh()
                    v?.toast(error.message ?: "")
                    v?.showNotice(false)
                }
            })
    }

    /**
     * 接诊
     */
    fun agree(order: Order, groupId: Long) {
        val params = ArrayMap<String, Any>().apply {
            put("id", order.id)
            // orderType "1" marks the order as accepted into the given group, with groupId sent as
            // a string.
            put("orderType", "1")
            put("groupId", "$groupId")
            put("userId", Config.SP.get("user_Id", ""))
        }
        Client.observe(
            Client.dataApi.updatePatients(params)
        ).compose(v?.bindToLifecycle())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    // hideLoading runs on both outcomes, before the result is checked.
                    v?.hideLoading()
                    if (data.isSuccess) {
                        v?.agreeSuccess(order, groupId)//接诊成功
                    } else {
                        v?.toast(data.msg)
                    }
                }

                override fun onFail(error: NetError) {
                    v?.hideLoading()
                    v?.toast(error.message ?: "")
                }
            })
    }

    /**
     * 拒绝/不接诊
     */
    fun refuse(orderId: Long, position: Int, order: Order) {
        val params = ArrayMap<String, Any>().apply {
            put("id", orderId)
            // orderType "5" is the refuse code. Unlike agree, no groupId is sent and hideLoading
            // is not called.
            put("orderType", "5")
            put("userId", Config.SP.get("user_Id", ""))
        }
        Client.observe(
            Client.dataApi.updatePatients(params)
        ).compose(v?.bindToLifecycle())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    if (data.isSuccess) {
                        // The event is pushed only after the server accepts the refusal, with
                        // empty strings in place of a missing clinic or doctor.
                        JEvent.pushDoctorRefuse(
                            order.clinic?.identifier ?: "",
                            order.doctor?.doctorName ?: "",
                            order.name,
                            order.orderId
                        )

                        val doctorAdapter = v?.mWaitOrderAdapter
                        if (doctorAdapter != null) {
                            // position must still match the adapter row. The notice stays visible
                            // only while rows remain, so removing the last remaining row hides it.
                            doctorAdapter.removeData(position)
                            v?.showNotice(doctorAdapter.itemCount > 0)
                        }
                    } else {
                        v?.toast(data.msg)
                    }
                }

                override fun onFail(error: NetError) {
                    v?.toast(error.message ?: "")
                }
            })
    }
}
