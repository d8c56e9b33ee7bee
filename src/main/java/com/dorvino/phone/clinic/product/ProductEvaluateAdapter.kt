/*
 * Binds each product review (ProductOrder.Evaluate) into a list row from the
 * product_evaluate_adapter layout, showing a circular avatar, the reviewer name, the time and the
 * comment text.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView
import com.dorvino.phone.R
import com.dorvino.phone.bean.ProductOrder

class ProductEvaluateAdapter : XBaseAdapter<ProductOrder.Evaluate>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        val itemView = buildHolderView(viewGroup, R.layout.product_evaluate_adapter)
        return XViewHolder(itemView)
    }

    /**
     * A null userIcon becomes an empty string, and a present one is trimmed. The default head
     * drawable fills both Options slots. A null commentContent shows as empty text in the view
     * with id unitPrice.
     */
    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: ProductOrder.Evaluate, position: Int) {
        ILFactory.getLoader().loadCircle(
                data.userIcon?.trim() ?: "",
                viewHolder.getView<ImageView>(R.id.image),
                ILoader.Options(R.drawable.default_head_view, R.drawable.default_head_view)
        )
        viewHolder.setText(R.id.tvName, data.userName)
                .setText(R.id.tvTime, data.createTime)
                .setText(R.id.unitPrice, data.commentContent ?: "")
    }
}
