/*
 * Binds each Knowledge.Detail drug entry to a knowledge_details_adapter_view row, showing its
 * name, count and price per unit.
 */
package com.dorvino.phone.clinic.knowledge

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup

import com.dorvino.phone.R
import com.dorvino.phone.bean.Knowledge

class KnowledgeDetailsAdapter : XBaseAdapter<Knowledge.Detail>() {
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.knowledge_details_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Knowledge.Detail, position: Int) {
        viewHolder.setText(2131231336,data.medicineName?:"")
            .setText(R.id.count,data.count?:"")
            .setText(R.id.price,"${data.price}/${data.util}")
    }
}
