/*
 * Shows a plain list of strings, binding each one as the text of tvLabel in a row inflated from
 * video_label_adapter_view.
 */
package com.dorvino.phone.clinic.video

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import com.dorvino.phone.R

class VideoLabelAdapter : XBaseAdapter<String>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.video_label_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: String, position: Int) {
        viewHolder.setText(R.id.tvLabel, data)
    }

}
