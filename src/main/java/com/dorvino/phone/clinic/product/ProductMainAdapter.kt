/*
 * Binds products into cells of product_main_adapter_veiw for the product grid. Each cell loads
 * mainImg with a corner value of 25, shows title in product_name, and puts manufacturers into the
 * member_price view.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import com.dorvino.phone.R
import com.dorvino.phone.bean.Product

class ProductMainAdapter: XBaseAdapter<Product>() {
    /**
     * One options instance is built per adapter and reused on every bind.
     */
    private var option = ILoader.Options(
        R.color.baseBackground,
        R.color.baseBackground
    )

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.product_main_adapter_veiw))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Product, position: Int) {
        // A null mainImg is passed as an empty string, so the load call still runs.
        ILFactory.getLoader().loadCorner(data.mainImg?:"",viewHolder.getView(R.id.product_image),25,option)
        viewHolder
            .setText(R.id.product_name,data.title)
            .setText(R.id.member_price,data.manufacturers)
    }
}
