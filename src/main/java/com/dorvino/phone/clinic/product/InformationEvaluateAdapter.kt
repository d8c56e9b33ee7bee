/*
 * Shows the comments of an Information item, one row each, inflated from
 * information_evaluate_adapter. Each row shows the commenter's round avatar, name, time and text,
 * filled in by onBindMyViewHolder.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView

import com.dorvino.phone.R
import com.dorvino.phone.bean.InformationDiscuss

class InformationEvaluateAdapter : XBaseAdapter<InformationDiscuss>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.information_evaluate_adapter))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: InformationDiscuss, position: Int) {
        // Unlike loadNet, loadCircle takes the URL before the view. A null icon URL becomes an
        // empty string, and default_head_view is passed as both Options arguments.
        ILFactory.getLoader().loadCircle(
                data.discussUserIcon ?: "",
                viewHolder.getView<ImageView>(R.id.imgData),
                ILoader.Options(R.drawable.default_head_view, R.drawable.default_head_view))
        viewHolder.setText(R.id.userName, data.discussUserName)
                .setText(R.id.time, data.createTime)
                .setText(R.id.describe, data.discussContent)
    }

}
