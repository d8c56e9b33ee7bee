/*
 * Binds a list of image URLs to rows of product_image_adapter_view, one image per row. Each URL is
 * loaded from the network into the row's product_image view, with baseBackground passed as both
 * colour arguments. FIT_XY stretches the image to fill the view.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView
import com.dorvino.phone.R

class ProductImageAdapter : XBaseAdapter<String>() {
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.product_image_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: String, position: Int) {
        ILFactory.getLoader().loadNet(
            viewHolder.getView<ImageView>(R.id.product_image),
            data,
            ILoader.Options(R.color.baseBackground, R.color.baseBackground)
                .scaleType(ImageView.ScaleType.FIT_XY)
        )
    }
}
