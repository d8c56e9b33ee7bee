/*
 * Handles the order-detail response for a chat group and sets up ClientActivity from it. It stores
 * the first order, enters that order's group conversation, reuses or creates the conversation,
 * loads its messages into the adapter and scrolls to the last one. The saved login_type then
 * chooses the chat partner and whether the remark button is shown. With login type "0" and
 * payEnter set, it also sends a greeting and a showClient command. A failed call or an empty
 * result shows a dialog whose button finishes the activity.
 */
package com.dorvino.phone.im

import android.app.AlertDialog
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.GsonUtils
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation

import com.dorvino.phone.R
import com.dorvino.phone.config.Config
import com.dorvino.phone.response.OrderDetailResult

class OrderByGroupIdSubscriber(
        val activity: ClientActivity,
        private val groupId: Long
) : XSubscriber<OrderDetailResult>() {
    override fun onSuccess(data: OrderDetailResult) {
        activity.hideLoading()
        // Only the first order in the returned list is used.
        if (data.isSuccess && !Kits.XEmpty.check(data.data)) {
            activity.order = data.data[0]
            activity.order?.let {
                JMessageClient.enterGroupConversation(it.groupId)
                activity.initOrderView(it)
                // If no local conversation exists, one is created before the messages are read.
                val conversation = JMessageClient.getGroupConversation(it.groupId)
                        ?: Conversation.createGroupConversation(it.groupId)
                activity.conversation = conversation
                activity.mClientAdapter.refresh(activity.getMessages())
                // The check is needed because with no items the position itemCount - 1 would be
                // -1.
                if (activity.mClientAdapter.itemCount > 0) {
                    activity.findViewById<RecyclerView>(R.id.messageView).scrollToPosition(activity.mClientAdapter.itemCount - 1)
                }
                val loginType = Config.SP.get("login_type", "") as String
                // With "0" the partner is the doctor, and with "1" it is the clinic; any other
                // value leaves userId and the remark button unchanged.
                when (loginType) {
                    "0" -> {
                        activity.userId = it.doctor?.identifier ?: ""
                        if (activity.payEnter) {
                            activity.sendTextMessage("您好,${it.doctor?.doctorName}")
                            val map = ArrayMap<String, String>()
                            map["type"] = JEvent.showClient
                            map["groupId"] = groupId.toString()
                            // The command goes to the doctor account just stored in userId, and it
                            // carries the constructor's groupId rather than the order's groupId.
                            JEvent.send(activity.userId, GsonUtils.toJson(map))
                        }
                        activity.findViewById<TextView>(R.id.showRemarkBtn).visibility = if (TextUtils.isEmpty(it.remark)) View.GONE else View.VISIBLE
                    }
                    "1" -> {
                        activity.userId = it.clinic?.identifier ?: ""
                        activity.findViewById<TextView>(R.id.showRemarkBtn).visibility = View.GONE
                    }
                }
            }

        } else {
            AlertDialog.Builder(activity.context)
                    .setMessage("未获取到咨询信息")
                    .setPositiveButton("知道了") { _, _ -> activity.finish() }
                    .show()
        }
    }

    override fun onFail(error: NetError) {
        activity.hideLoading()
        // Closing the activity is handled by FinishOnFailClickListener, which holds this
        // subscriber.
        AlertDialog.Builder(activity.context).setMessage("未获取到咨询信息，${error.message ?: ""}")
                .setPositiveButton("知道了", FinishOnFailClickListener(this))
                .show()
    }
}
