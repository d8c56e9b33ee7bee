/*
 * Fills each row of the doctor's consultation list from one Order, with a contact button only on
 * orders under consultation.
 */
package com.dorvino.phone.doctor.order

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.text.TextUtils
import android.view.ViewGroup
import com.dorvino.phone.R
import com.dorvino.phone.bean.Order

/**
 * One consultation order of the doctor: patient, kind, status (doctorOrderTypeName), time, symptom.
 */
class DoctorOrderAdapter : XBaseAdapter<Order>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.doctor_order_adapter_view))
    }

    /**
     * patientsType "0" labels a tongue consultation and any other value a prescription one, and a
     * null symptom reads 未填写. btnContact is visible only for orderType "1", the same orders whose
     * row tap opens the chat.
     */
    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Order, position: Int) {
        viewHolder.setText(R.id.patientsName, data.name)
            .setText(R.id.tryDiagnosisState, "[ ${if (TextUtils.equals("0", data.patientsType)) "舌诊交流" else "经方交流"} ]")
            .setText(R.id.tvType, data.doctorOrderTypeName)
            .setText(R.id.textView6, "症状：" + (data.symptom ?: "未填写"))
            .setText(R.id.orderNo, data.createTime)
            .setVisibility(R.id.btnContact, TextUtils.equals("1", data.orderType))
    }
}
