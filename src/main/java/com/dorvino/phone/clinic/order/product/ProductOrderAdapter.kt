/*
 * Shows a list of product orders, one row per ProductOrder, with the row layout and its action
 * buttons chosen by the order's orderStatus. Each row also fills a nested list of that order's
 * items through OrderProductAdapter. Every click, whether on the row, a nested item or a button,
 * goes to the single AdapterListener registered through setItemClickCallback. The listener
 * receives either 0 or the clicked button's id, along with the order and its position.
 */
package com.dorvino.phone.clinic.order.product

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvino.phone.R
import com.dorvino.phone.base.AdapterListener
import com.dorvino.phone.bean.ProductOrder
import com.dorvino.phone.bean.ProductOrderDetail

class ProductOrderAdapter :
    XBaseAdapter<ProductOrder>() {

    /**
     * Null until setItemClickCallback is called, and every click handler uses a safe call, so
     * clicks made before then are dropped.
     */
    private var mISimpleCallback: AdapterListener<ProductOrder>? =
        null

    /**
     * The status number is used directly as the RecyclerView view type, so rows with different
     * statuses never share a recycled holder and each keeps the layout picked in getViewHolder.
     */
    override fun getMyViewType(position: Int): Int {
        return getItem(position).orderStatus
    }

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        // Statuses 0 to 7 map to their own layout; any other value, such as 8, a negative number
        // or anything higher, falls back to view_8.
        val layoutId = when (viewType) {
            0 -> R.layout.product_order_adapter_view_0
            1 -> R.layout.product_order_adapter_view_1
            2 -> R.layout.product_order_adapter_view_2
            3 -> R.layout.product_order_adapter_view_3
            4 -> R.layout.product_order_adapter_view_4
            5 -> R.layout.product_order_adapter_view_5
            6 -> R.layout.product_order_adapter_view_6
            7 -> R.layout.product_order_adapter_view_7
            else -> R.layout.product_order_adapter_view_8
        }
        return XViewHolder(buildHolderView(viewGroup, layoutId))
    }

    override fun onBindMyViewHolder(
        viewHolder: XViewHolder,
        data: ProductOrder,
        position: Int
    ) {

        // For an order with three items, the count text reads 共3件商品 followed by the total; the
        // amount is totalPrice.toString() with no formatting applied.
        viewHolder.setText(R.id.orderNo, "编号：${data.orderNo}")
            .setText(R.id.number, "共${data.orderItems.size}件商品     合计：")
            .setText(R.id.amount, data.totalPrice.toString())

        // A fresh OrderProductAdapter and layout manager are attached on every bind, so a recycled
        // holder never shows the previous order's items.
        val rv_product = viewHolder.getView(R.id.rv_product) as RecyclerView
        val adapter = OrderProductAdapter()
        rv_product.layoutManager = LinearLayoutManager(rv_product.context)
        rv_product.adapter = adapter
        adapter.refresh(data.orderItems)

        val itemDecorationCount: Int = rv_product.itemDecorationCount
        // The nested RecyclerView lives inside a recycled holder and keeps its decorations across
        // binds; checking the count adds the divider once instead of stacking one more per bind.
        if (itemDecorationCount < 1) {
            rv_product.addItemDecoration(
                XDividerItemDecoration(
                    rv_product.context,
                    DividerItemDecoration.VERTICAL,
                    R.drawable.shape_1_1_line
                )
            )
        }

        //点击item返回订单
        adapter.setOnItemClickListener(object :
            XBaseAdapter.OnItemClickListener<ProductOrderDetail> {
            // Taps inside the nested list report code 0 and the outer order's position, not the
            // tapped item's own position.
            override fun onItemClick(item: ProductOrderDetail, position: Int) {
                mISimpleCallback?.callback(0, data, position)
            }
        })

        // Whole-row taps send the same code 0 as nested item taps, so the listener cannot tell the
        // two apart.
        viewHolder.itemView.setOnClickListener {
            mISimpleCallback?.callback(0, data, position)
        }

        // Button clicks pass the clicked view's resource id as the code, which lets the listener
        // tell which action was chosen. The ids looked up in each branch must exist in the layout
        // that getViewHolder picked for the same status. Statuses outside 0 to 8 get the view_8
        // layout but no button listener from this block.
        when (getMyViewType(position)) {
            0 -> {
                viewHolder.setOnClickListener(R.id.btnCancel) {
                    mISimpleCallback?.callback(it.id, data, position)
                }.setOnClickListener(R.id.btnPay) {
                    mISimpleCallback?.callback(it.id, data, position)
                }
            }
            1 -> {
                viewHolder.setOnClickListener(R.id.btnCancelOrder) {
                    mISimpleCallback?.callback(it.id, data, position)
                }
            }
            2 -> {
                viewHolder.setOnClickListener(R.id.btnCancelOrder) {
                    mISimpleCallback?.callback(it.id, data, position)
                }.setOnClickListener(R.id.btnConfirm) {
                    mISimpleCallback?.callback(it.id, data, position)
                }
            }
            3 -> {
                viewHolder.setOnClickListener(R.id.btnCancelOrder) {
                    mISimpleCallback?.callback(it.id, data, position)
                }.setOnClickListener(R.id.btnEvaluate) {
                    mISimpleCallback?.callback(it.id, data, position)
                }
            }
            4 -> {
                viewHolder.setOnClickListener(R.id.btnDelete) {
                    mISimpleCallback?.callback(it.id, data, position)
                }
            }
            5 -> {
                viewHolder.setOnClickListener(R.id.btnCancelReturn) {
                    mISimpleCallback?.callback(it.id, data, position)
                }
            }
            6 -> {
                viewHolder.setOnClickListener(R.id.btnDelete) {
                    mISimpleCallback?.callback(it.id, data, position)
                }
            }
            7 -> {
                viewHolder.setOnClickListener(R.id.btnDelete) {
                    mISimpleCallback?.callback(it.id, data, position)
                }
            }
            8 -> {
                viewHolder.setOnClickListener(R.id.btnDelete) {
                    mISimpleCallback?.callback(it.id, data, position)
                }
            }
        }


    }

    /**
     * Replaces any listener set before, since the adapter keeps only one; rows bound earlier read
     * the field at click time and so also use the new one.
     */
    fun setItemClickCallback(mISimpleCallback: AdapterListener<ProductOrder>) {
        this.mISimpleCallback = mISimpleCallback
    }

}
