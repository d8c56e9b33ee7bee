/*
 * Shows a list of Information items, one row each, inflated from information_adapter_view.
 * getViewHolder creates each row's holder, and onBindMyViewHolder fills that row's title,
 * description and main image.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView

import com.dorvino.phone.R
import com.dorvino.phone.bean.Information

class InformationAdapter : XBaseAdapter<Information>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.information_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Information, position: Int) {
        viewHolder.setText(R.id.describe, data.informationDescribe).setText(R.id.title, data.informationTitle)
        // A null main image URL is passed to loadNet as an empty string, and both Options
        // arguments use the baseBackground color.
        ILFactory.getLoader().loadNet(
                viewHolder.getView<ImageView>(R.id.imgData),
                data.informationMainImg ?: "",
                ILoader.Options(R.color.baseBackground, R.color.baseBackground))
    }

}
