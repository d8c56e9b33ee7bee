/*
 * Shows product-order evaluations, one row per evaluation. Each row shows the comment text, hidden
 * when it is empty, and a nested list of the comment's images. The images come from the
 * comma-separated commentImg string and are drawn by ImageViewAdapter.
 */
package com.dorvino.phone.clinic.order.product

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.text.TextUtils
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorvino.phone.R
import com.dorvino.phone.bean.ProductOrder

import java.util.ArrayList

class OrderDetailEvaluateAdapter : XBaseAdapter<ProductOrder.Evaluate>() {
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(
            buildHolderView(
                viewGroup,
                R.layout.order_details_evaluate_adapter_view
            )
        )
    }

    override fun onBindMyViewHolder(
        viewHolder: XViewHolder,
        data: ProductOrder.Evaluate,
        position: Int
    ) {
        // Null comment text is set as an empty string, and the view is hidden whenever the text is
        // null or empty.
        viewHolder.setText(R.id.textContent, data.commentContent ?: "")
            .setVisibility(R.id.textContent, !TextUtils.isEmpty(data.commentContent))
        //images
        viewHolder.getView<RecyclerView>(R.id.listView).apply {
            // A new ImageViewAdapter is made on every bind, so a recycled row never keeps the
            // images of the evaluation it showed before.
            val adapter = ImageViewAdapter()
            setAdapter(adapter)
            // Nested scrolling is turned off, so the inner image list does not scroll on its own
            // inside the outer list.
            isNestedScrollingEnabled = false
            // Empty entries are dropped, so "a.jpg,,b.jpg," gives [a.jpg, b.jpg], and a null or
            // empty string gives an empty list.
            val lists = if (TextUtils.isEmpty(data.commentImg)) {
                ArrayList<String>()
            } else {
                (data.commentImg ?: "").split(",").filter {
                    !TextUtils.isEmpty(it)
                }
            }
            adapter.refresh(lists as MutableList<String>)
        }
    }

    class ImageViewAdapter : XBaseAdapter<String>() {
        override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
            return XViewHolder(
                buildHolderView(
                    viewGroup,
                    R.layout.image_adaptet_view
                )
            )
        }

        override fun onBindMyViewHolder(viewHolder: XViewHolder, data: String, position: Int) {
            // Each string is passed to loadCorner as the image source for productImg, with
            // baseBackground given for both Options colours.
            ILFactory.getLoader().loadCorner(
                data,
                viewHolder.getView(R.id.productImg),
                25,
                ILoader.Options(R.color.baseBackground, R.color.baseBackground)
            )
        }
    }


}
