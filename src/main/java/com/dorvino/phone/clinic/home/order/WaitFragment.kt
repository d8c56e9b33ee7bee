/*
 * Shows the doctor assigned to a waiting order and lets the user either switch doctors or withdraw
 * the patient. Intent extras fill the fields in initView, and later steps read and update them.
 * btnChange opens WaitDoctorFragment with request code 1. A returned doctor triggers a
 * confirmation dialog, and confirming calls change, which posts the order and new doctor id.
 * btnCancel, wired in bindEvent, calls withdraw, which deletes the patient by patientsId and then
 * sends an IM event. Because change replaces imAccount, a later withdraw notifies the newly
 * assigned doctor's account.
 */
package com.dorvino.phone.clinic.home.order

import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.collection.ArrayMap

import com.dorvino.phone.R
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.im.JEvent
import com.dorvino.phone.widget.MessageDialog

class WaitFragment : CommonActivity() {

    private var doctorId = ""
    private var doctorName = ""
    private var orderId = ""
    private var type = ""

    //我要取消的
    private var patientsId = 0L
    private var name = ""
    private var imAccount = ""
    override fun contentViewId(): Int {
        return R.layout.wait_fragment
    }

    override fun swipeBackEnable(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        doctorId = intent?.getStringExtra("doctorId") ?: ""
        doctorName = intent?.getStringExtra("doctorName") ?: ""
        orderId = intent?.getStringExtra("orderId") ?: ""
        type = intent?.getStringExtra("type") ?: ""
        // Missing id yields 0, which withdraw still sends as patientsId.
        patientsId = intent?.getLongExtra("id", 0) ?: 0
        name = intent?.getStringExtra("name") ?: ""
        imAccount = intent?.getStringExtra("imAccount") ?: ""

        findViewById<TextView>(R.id.tvName).text = doctorName

        findViewById<Button>(R.id.btnChange).setOnClickListener {
            var intent = Intent(getContext(), WaitDoctorFragment::class.java)
            intent.putExtra("type", type)
            intent.putExtra("doctorId", doctorId)
            // Request code 1 must match the check in onActivityResult, or the chosen doctor is
            // ignored.
            startActivityForResult(intent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The safe cast yields null for a missing or non-Doctor extra, in which case nothing
            // happens.
            val doctor = data.getSerializableExtra("doctor") as? Doctor
            if (doctor != null) {
                // The message names both the current and the chosen doctor. Only the confirm
                // callback acts; cancelling keeps the current assignment.
                MessageDialog(getContext()).setRight("确认").showView(object : MessageDialog.DialogEvent {
                    override fun onTrue() {
                        change(doctor)
                    }

                    override fun onCancel() {
                    }
                }, false, "是否确认更换【${doctorName}】老师为【${doctor.doctorName}】")

            }


        }
    }

    override fun initData() {
    }

    override fun bindEvent() {
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            withdraw()
        }
    }

    override fun onBackPressedSupport() {
        finish()
    }

    private fun withdraw() {


        var p = ArrayMap<String, Any>()
        p["patientsId"] = patientsId
        // showLoading is paired with hideLoading in both callbacks.
        showLoading("")
        Client.observe(Client.dataApi.deletePatients(p))
            .compose(this.bindToLifecycle())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    hideLoading()
                    if (data.isSuccess) {
                        // The IM notice goes out only after the server confirms the deletion,
                        // using the current imAccount, name and orderId, and the screen then
                        // closes.
                        JEvent.pushClinicWithdrawOrder(imAccount, name, orderId)
                        finish()
                    } else {

                        toast(data.msg)
                    }

                }

                override fun onFail(error: NetError) {
                    hideLoading()
                    toast(error.message ?: "")
                }
            })


    }

    private fun change(doctor: Doctor) {
        showLoading("")
        val p = ArrayMap<String, Any>()
        p["orderId"] = orderId
        p["doctorId"] = doctor.doctorId

        Client.observe(Client.dataApi.changePatientDoctor(p))
            .compose(this.bindToLifecycle())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    hideLoading()
                    if (data.isSuccess) {
                        // Fields change only on success, so a failed request leaves the old
                        // doctor. The updated doctorId makes the next picker exclude the new
                        // doctor.
                        doctorId = doctor.doctorId
                        doctorName = doctor.doctorName
                        // The doctor's identifier becomes the IM account used by any later
                        // withdraw.
                        imAccount = doctor.identifier
                        findViewById<TextView>(R.id.tvName).text = doctorName
                    } else {
                        toast(data.msg)
                    }

                }

                override fun onFail(error: NetError) {
                    toast(error.message ?: "")
                    hideLoading()
                }
            })
    }

}
