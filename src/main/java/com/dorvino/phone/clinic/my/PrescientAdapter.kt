/*
 * Binds each Order to one row of clinic_prescient_adapter_view with the name, creation time,
 * symptom, doctor name and remark. A missing symptom or remark shows "未填写", and a missing doctor
 * leaves that text empty.
 */
package com.dorvino.phone.clinic.my

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup

import com.dorvino.phone.R
import com.dorvino.phone.bean.Order

class PrescientAdapter : XBaseAdapter<Order>() {
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.clinic_prescient_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Order, position: Int) {
        viewHolder
                .setText(2131231336, data.name)
                .setText(2131230933, data.createTime)
                .setText(2131231279, data.symptom ?: "未填写")
                .setText(2131230958, data.doctor?.doctorName ?: "")
                .setText(2131231183, data.remark ?: "未填写")
    }
}
