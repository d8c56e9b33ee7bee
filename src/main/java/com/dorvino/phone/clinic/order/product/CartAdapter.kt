/*
 * Binds cart rows, each with a check box and minus/plus quantity buttons, and reports changes
 * through an optional callback. A quantity button changes the item's count in place and sends the
 * whole item to the server. Success redraws the row and, for a checked item, calls the callback
 * again. getChoose and getIds read the checked items straight from the adapter's data.
 */
package com.dorvino.phone.clinic.order.product

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.ToastHelper
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView

import com.dorvino.phone.R
import com.dorvino.phone.bean.Cart
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client

class CartAdapter : XBaseAdapter<Cart>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder = XViewHolder(buildHolderView(viewGroup, R.layout.cart_adapter_view))

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Cart, position: Int) {
        val ckContainer = viewHolder.getView<CheckBox>(R.id.ckContainer)
        // The reused row's listener belongs to its previous item, so it goes before the state is set.
        ckContainer.setOnCheckedChangeListener(null)
        ckContainer.isChecked = data.isCheck
        ckContainer.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The checked state is stored on the item itself, so it survives row reuse and is
                // what getChoose and getIds read.
                data.isCheck = isChecked
                callback?.result(data)
            }
        })
        // A missing image URL is passed as an empty string. The corner value is 25, and both
        // option values use the same background color.
        ILFactory.getLoader().loadCorner(data.productImg ?: "", viewHolder.getView<ImageView>(R.id.productUrl), 25, ILoader.Options(R.color.baseBackground, R.color.baseBackground))
        viewHolder.setText(R.id.productName, data.productName)
                .setText(R.id.format, data.standardValue ?: "")
                .setText(R.id.discountPrice, "${data.pruductPrice}")
                .setText(R.id.quantity, "${data.producNum}")
                .setOnClickListener(R.id.btnPop, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The count changes on the item before the request is sent, and the row is
                        // redrawn only after a successful response; a refused change puts the old
                        // count back. At 1, pressing minus keeps 1 but still sends a request.
                        val num = data.producNum
                        data.producNum = data.producNum - 1
                        if (data.producNum < 1) {
                            data.producNum = 1
                        }
                        // num is the count before the press, which is used to restore the item if
                        // the change fails.
                        changeShoppingCart(data, position, num)
                    }
                })
                .setOnClickListener(R.id.btnPush, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val num = data.producNum
                        // Plus has no upper limit here, so only the server's answer decides
                        // whether the new count stays.
                        data.producNum = data.producNum + 1
                        changeShoppingCart(data, position, num)
                    }
                })
    }

    fun getChoose(): MutableList<Cart> {
        return data.filter{ it.isCheck }.toMutableList()
    }

    /**
     * Joins the ids of the checked items with commas and drops the trailing one: checked ids 3 and
     * 7 give "3,7," and then "3,7". With nothing checked, the result is "".
     */
    fun getIds(): String {
        val sb = StringBuilder()
        getChoose().forEach {
            sb.append("${it.id}").append(",")
        }
        if (sb.isEmpty()) {
            return ""
        }
        return sb.substring(0, sb.length-1)
    }

    // 改变购物车
    private fun changeShoppingCart(cart: Cart, pos: Int, oldNum: Int) {
        // The request carries the already-changed count, and the redraw uses the position captured
        // when the row was bound.
        Client.dataApi.changeShoppingCart(cart)
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        if (data.isSuccess) {
                            try {
                                // If the single-row refresh throws, the whole list is redrawn
                                // instead.
                                notifyItemChanged(pos)
                            } catch (e: Exception) {
                                notifyDataSetChanged()
                            }
                            if (cart.isCheck) {
                                callback?.result(cart)
                            }
                        } else {
                            // The row was never redrawn with the new count, so restoring the field
                            // keeps the data matching what is shown.
                            cart.producNum = oldNum
                            ToastHelper.DEFAULT.show(data.msg)
                        }
                    }

                    override fun onFail(error: NetError) {
                        cart.producNum = oldNum
                        ToastHelper.DEFAULT.show(error.message ?: "")
                    }


                })

    }

    /**
     * Null until setCallback is called; every use goes through ?., so an unset callback just skips
     * notification.
     */
    private var callback: ISimpleCallback<Cart>?  = null
    fun setCallback(callback: ISimpleCallback<Cart>) {
        this.callback = callback
    }

}
