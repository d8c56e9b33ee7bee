/*
 * Sends order events to another JMessage account as single transparent commands. Each command body
 * is JSON built from a string map whose type key holds one of the constants below. The push
 * methods differ only in the fields they add, and all of them go through send. Only
 * pushDoctorAgree passes the caller's callback through the private overload, so its caller sees
 * the result. cancelGroupAnd first deletes the local group conversation and asks to dissolve the
 * group, then tells the clinic account that the order is finished.
 */
package com.dorvino.phone.im

import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.tools.other.GsonUtils
import android.util.ArrayMap

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import com.dorvino.phone.bean.Order

object JEvent {
    /**
     * Each of these is written into the type field of a command body; showClient is also sent from
     * OrderByGroupIdSubscriber.
     */
    const val doctorAgreeOrder = "doctorAgreeOrder" //医生接单
    const val doctorRefuseOrder = "doctorRefuseOrder"//医生拒单
    const val clinicCreateOrder = "clinicCreateOrder" //下单
    const val clinicWithdrawOrder = "clinicWithdrawOrder"//撤销订单
    const val doctorFinishOrder = "doctorFinishOrder"  //医生结束订单
    const val showRemark = "showRemark"
    const val showClient = "showClient"

    fun pushClinicCreateOrder(account: String, patientName: String, orderId: String) {
        val map = ArrayMap<String, String>()
        map["patientName"] = patientName
        map["orderId"] = orderId
        map["type"] = clinicCreateOrder
        send(account, GsonUtils.toJson(map))
    }

    fun pushClinicWithdrawOrder(account: String, patientName: String, orderId: String) {
        val map = ArrayMap<String, String>()
        map["patientName"] = patientName
        map["orderId"] = orderId
        map["type"] = clinicWithdrawOrder
        send(account, GsonUtils.toJson(map))
    }

    /**
     * 客户端  医生端
     * */
    fun pushDoctorAgree(account: String, doctorName: String, patientName: String, orderId: String, groupId: String, callback: BasicCallback) {
        val map = ArrayMap<String, String>()
        map["doctorName"] = doctorName
        map["patientName"] = patientName
        map["orderId"] = orderId
        map["type"] = doctorAgreeOrder
        map["groupId"] = groupId
        send(account, GsonUtils.toJson(map), callback)
    }

    /**
     * 客户端  医生端
     * */
    fun pushDoctorRefuse(account: String, doctorName: String, patientName: String, orderId: String) {
        val map = ArrayMap<String, String>()
        map["doctorName"] = doctorName
        map["patientName"] = patientName
        map["orderId"] = orderId
        map["type"] = doctorRefuseOrder
        send(account, GsonUtils.toJson(map))
    }

    /**
     * The map allows null values because the order's doctor and clinic may be null; the finish
     * command is sent without waiting for the dissolve callback.
     */
    fun cancelGroupAnd(order: Order) {
        val map = ArrayMap<String, String?>()
        // 删除
        JMessageClient.deleteGroupConversation(order.groupId)
        // 解散
        JMessageClient.adminDissolveGroup(order.groupId, object : BasicCallback() {
            override fun gotResult(responseCode: Int, desc: String?) {
                XLog.e("群解散 $responseCode")
            }

        })
        map["doctorName"] = order.doctor?.doctorName
        map["orderId"] = order.orderId
        map["type"] = doctorFinishOrder
        send(order.clinic?.identifier ?: "", GsonUtils.toJson(map))
    }


    /**
     * This public overload only logs the response code, so callers get no signal when a send
     * fails.
     */
    fun send(account: String, message: String) {
        JMessageClient.sendSingleTransCommand(account, "", message, object : BasicCallback() {
            override fun gotResult(responseCode: Int, desc: String?) {
                XLog.e("透传  医生接单$responseCode")
            }
        })
    }

    /**
     * In this object only pushDoctorAgree uses this overload, handing its callback straight to the
     * SDK.
     */
    private fun send(account: String, message: String, callback: BasicCallback) {
        JMessageClient.sendSingleTransCommand(account, "", message, callback)
    }
}
