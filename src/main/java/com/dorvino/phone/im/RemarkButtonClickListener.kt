/*
 * Opens a prescription remark dialog for the current order and saves the text that is entered. The
 * remark, order id, a hold flag of "0" and the stored user id go to updatePatients, with the
 * request bound to the activity lifecycle. On success, the dialog closes, the order's remark is
 * updated locally, a prescription text message is sent, and a showRemark event carrying the text
 * goes to activity.userId through JEvent. A failed result or a network error only shows a toast
 * and leaves the dialog open.
 */
package com.dorvino.phone.im

import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.GsonUtils
import android.view.View
import androidx.collection.ArrayMap
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.widget.RemarkDialog

internal class RemarkButtonClickListener(
    private val activity: ClientActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val remarkDialog = RemarkDialog(activity.context)//处理处方弹窗
        // A missing order passes empty strings to the dialog as the order id and remark.
        remarkDialog.bindCallback(
            activity.order?.orderId ?: "",
            activity.order?.remark ?: "",
            object : ISimpleCallback<String> {
                override fun result(remark: String) {
                    val paramMap = ArrayMap<String, Any?>()
                    paramMap["remark"] = remark
                    paramMap["id"] = activity.order?.id
                    paramMap["isHold"] = "0"
                    paramMap["userId"] =
                        Config.SP.get("user_Id", "")
                    // The map accepts null because order?.id can be null; the cast changes only
                    // the static type that updatePatients expects.
                    Client.observe(Client.dataApi.updatePatients(paramMap as ArrayMap<String, Any>))
                        .compose(activity.bindToLifecycle<BaseResult>())
                        .subscribe(object : XSubscriber<BaseResult>() {
                            override fun onSuccess(t: BaseResult) {
                                if (t.isSuccess) {
                                    remarkDialog.dismiss()
                                    activity.order?.remark = remark
                                    //显示处方消息
                                    activity.sendTextMessage("建议处方：\n$remark")
                                    //通知另外一个账号显示处方
                                    val paramMap = ArrayMap<String, Any>()
                                    paramMap["type"] = "showRemark"
                                    paramMap["remarkText"] = remark
                                    JEvent.send(activity.userId, GsonUtils.toJson(paramMap))
                                } else {
                                    activity.toast(t.msg)
                                }
                            }

                            override fun onFail(error: NetError) {
                                activity.toast(error.message ?: "")
                            }
                        })

                }
            }
        ).show()
    }
}
