/*
 * Binds each ProductOrderDetail of an order to a row showing its picture with rounded corners,
 * name, spec, unit price and quantity. Callers fill it through refresh.
 */
package com.dorvino.phone.clinic.order.product

import android.graphics.Color
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView

import com.dorvino.phone.R
import com.dorvino.phone.bean.ProductOrderDetail

/**
 * @Description 购物车adapter
 */
class OrderProductAdapter : XBaseAdapter<ProductOrderDetail>() {
    /**
     * Every row uses the same layout, whatever the viewType.
     */
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.confirm_cart_product_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: ProductOrderDetail, position: Int) {
        // A null image address becomes an empty string; placeholder and error image are both the
        // base background colour.
        ILFactory.getLoader().loadCorner(
            data.productImg ?: "",
            viewHolder.getView<ImageView>(R.id.productImg),
            25,
            ILoader.Options(R.color.baseBackground, R.color.baseBackground)
        )
        // The spec label gets its #EEEEEE backing only when a spec exists; otherwise it stays
        // white. A price of 12.5 and a num of 2 show as ￥12.5 and x2.
        viewHolder.setText(R.id.productName, data.productName ?: "")
            .setText(R.id.productStandard, data.standardValue ?: "")
            .setBackgroundColor(
                R.id.productStandard, Color.parseColor(
                    if (TextUtils.isEmpty(
                            data.standardValue
                        )
                    ) "#FFFFFF" else "#EEEEEE"
                )
            )
            .setText(R.id.productPrice, "￥" + data.standardPrice)
            .setText(R.id.productNum, "x" + data.num)
    }
}
