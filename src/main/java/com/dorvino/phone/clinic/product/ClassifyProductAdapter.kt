/*
 * Binds Product rows, with a cornered image, text fields and an add-to-cart button. The button
 * passes the row's product to the callback set with setCallback, separate from the item-click
 * handling in XBaseAdapter.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.dorvino.phone.R
import com.dorvino.phone.bean.Product

class ClassifyProductAdapter : XBaseAdapter<Product>() {

    /**
     * Null until setCallback runs, so add-to-cart taps before then are ignored.
     */
    private var callback: ISimpleCallback<Product>? = null

    /**
     * One options object is shared by every row's image load, with the background color as both
     * arguments.
     */
    private val option = ILoader.Options(R.color.baseBackground, R.color.baseBackground)
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.classify_product_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Product, position: Int) {
        // A null mainImg is passed as an empty string rather than null.
        ILFactory.getLoader().loadCorner(data.mainImg ?: "", viewHolder.getView<ImageView>(R.id.businessImg), 25, option)
        viewHolder.setText(R.id.tvProductTitle, data.title)
                .setText(R.id.tvProductNum, "编号:" + data.no)
                .setText(R.id.tvProductIntroduction, data.introduction)
                .setText(R.id.tvFactory, data.manufacturers)
                .setText(R.id.tvRealPrice, data.price.toString())
                .setText(R.id.tvPriceTag, "/" + data.productUnit)
                .setOnClickListener(R.id.btnAddShopCart, object : View.OnClickListener {
                    // The listener captures this row's data, so the callback receives the product
                    // bound at this position.
                    override fun onClick(p0: View?) {
                        callback?.result(data);
                    }

                })
    }

    fun setCallback(callback: ISimpleCallback<Product>) {
        this.callback = callback;
    }
}
