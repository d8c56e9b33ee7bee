/*
 * Binds waiting orders to list rows. The agree and refuse buttons pass the clicked view id, the
 * order and its position to one callback, so the listener tells the two actions apart by id.
 */
package com.dorvino.phone.doctor

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.text.TextUtils
import android.view.ViewGroup
import com.dorvino.phone.R
import com.dorvino.phone.base.AdapterListener
import com.dorvino.phone.bean.Order

class WaitOrderAdapter(var callback: AdapterListener<Order>) : XBaseAdapter<Order>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.wait_order_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Order, position: Int) {
        viewHolder.setText(R.id.patientsName, data.name)
                .setText(R.id.tryDiagnosisState, "[ ${if (TextUtils.equals("0", data.patientsType)) "舌诊交流" else "经方交流"} ]")
                .setText(R.id.tradeTitle, data.name)
                .setText(R.id.orderNo, data.createTime)
                .setOnClickListener(R.id.btnAgree) { view -> callback.callback(view.id, data, position) }
                .setOnClickListener(R.id.btnRefuse) { view -> callback.callback(view.id, data, position) }
    }
}
