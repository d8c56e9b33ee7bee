/*
 * Collects a feedback message from the user and submits it. initView wires the back button and
 * sets the page title. bindEvent makes the upload button read the text field and stop if the
 * content check rejects it. Otherwise it attaches the login type and user id stored in Config.SP
 * and sends the request. The page closes only when the reply reports success.
 */
package com.dorvino.phone.clinic.my

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap

import com.dorvino.phone.R
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.isNull

class AppRemarkFragment : CommonFragment() {
    override fun contentViewId(): Int {
        return R.layout.app_remark_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        view!!.findViewById<TextView>(R.id.pageTitle).also {
            it.text = "建议反馈"
        }
    }

    override fun bindEvent() {
        view!!.findViewById<Button>(R.id.btnUpload).also {
            it.setOnClickListener {
                // The raw text goes through RegularUtils.replaceBlank before it is checked, so the
                // check and the request both see the processed value, not what was typed.
                val remarkContent = RegularUtils.replaceBlank(
                    view!!.findViewById<EditText>(R.id.remarkV)
                        .text.toString()
                )
                // isNull returns true for content it rejects, and the click ends there without any
                // request being made.
                if (remarkContent.isNull("请填写反馈意见")) {
                    return@setOnClickListener
                }
                val param = ArrayMap<String, Any>()
                param["remark"] = remarkContent
                // Both values are read from stored preferences with an empty string as the
                // default, and the cast assumes a string is stored under each key.
                param["type"] = Config.SP.get("login_type", "") as String
                param["userId"] = Config.SP.get("user_Id", "") as String
                Client.dataApi.appendFeedback(param)
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseResult>() {
                        override fun onFail(error: NetError) {
                            toast(error.message)
                        }

                        // The reply's message is shown whether or not it succeeded. Only a
                        // successful result pops the page, so a rejected submission leaves the
                        // typed text in place for another try.
                        override fun onSuccess(data: BaseResult) {
                            toast(data.msg)
                            if (data.isSuccess) {
                                pop()
                            }
                        }
                    })
            }
        }
    }

    override fun initData() {

    }
}
