/*
 * RecyclerView adapter that shows each Spec's value in a label and marks one selected position
 * with white text and the chosen background, while all other rows use the normal color and
 * background.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dorvino.phone.R
import com.dorvino.phone.bean.Spec

class SpaceLabelAdapter : XBaseAdapter<Spec>() {
    /**
     * Position of the selected row. The value -1 matches no row, so nothing is highlighted until
     * choose is called.
     */
    private var index = -1
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.spec_label_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Spec, position: Int) {
        viewHolder.setText(R.id.tvSpace, data.standardValue)
            .setTextColor(
                R.id.tvSpace,
                ContextCompat.getColor(viewHolder.context, if (position == index) R.color.white else R.color.textColor)
            )
            .setBackgroundResource(
                R.id.tvSpace,
                if (position == index) R.drawable.spec_label_choose_bg else R.drawable.spec_label_bg
            )
    }

    fun choose(index: Int): Spec {
        this.index = index
        // Rebinds every row so the previously highlighted label goes back to the normal colors.
        notifyDataSetChanged()
        return getItem(index)
    }
}
