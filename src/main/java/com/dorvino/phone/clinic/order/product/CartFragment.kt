/*
 * Shows the user's shopping cart as a list where items can be ticked and then either checked out
 * or deleted. initData loads the cart into the adapter, which holds the items and their check
 * flags. Every change to the list or to the ticks ends in updateBottom, which works out the
 * select-all buttons, the count and the total again. toggleBtn switches the bottom bar between the
 * submit and delete actions.
 */
package com.dorvino.phone.clinic.order.product

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvino.phone.R
import com.dorvino.phone.bean.Cart
import com.dorvino.phone.bean.CartResult
import com.dorvino.phone.bean.ProductOrder
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client

import kotlinx.android.synthetic.main.cart_fragment.*

/**
 * @Description 购物车
 */
class CartFragment : CommonFragment() {

    // Created in initView, and bindEvent, loadCart and updateBottom all read it, so initView has
    // to run before any of them.
    private lateinit var mCartAdapter: CartAdapter
    override fun contentViewId() = R.layout.cart_fragment

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { pop() }
        mCartAdapter = CartAdapter()
        dataView.setEmptyView(empty_view)
        dataView.adapter = mCartAdapter
        // A zero change duration makes changed rows redraw at once instead of animating, for
        // example after the select-all buttons call notifyDataSetChanged.
        dataView.itemAnimator?.apply {
            changeDuration = 0L
        }
        dataView.layoutManager = LinearLayoutManager(context)
        // Whenever the adapter reports a Cart through this callback, the bottom bar is recomputed
        // from the adapter's current choices.
        this.mCartAdapter.setCallback(object : ISimpleCallback<Cart> {
            override fun result(data: Cart) {
                updateBottom()
            }
        })
    }

    override fun bindEvent() {
        //提交订单
        btnSubmit.setOnClickListener {
            // Only the chosen carts go to the confirm screen, built into a ProductOrder and passed
            // with the adapter's ids, and an empty choice stops here with a toast.
            val carts = mCartAdapter.getChoose()
            if (Kits.XEmpty.check(carts)) {
                toast("请选择要结算的商品")
                return@setOnClickListener
            }
            start(
                ConfirmProductFragment.newInstance(
                    ProductOrder.buildOrderByCarts(carts),
                    mCartAdapter.getIds()
                )
            )
        }
        //移除
        btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog shows how many items are chosen, and deleteBatch runs only from the
                // positive button, so an empty choice never reaches it.
                val carts = mCartAdapter.getChoose()
                if (Kits.XEmpty.check(carts)) {
                    toast("请选择要移除的商品")
                    return
                }
                //确认移除？
                AlertDialog.Builder(context)
                    .setMessage("是否移除的选中的${carts.size}件商品")
                    .setPositiveButton(
                        "移除"
                    ) { dialog, which ->
                        deleteBatch(carts)
                    }
                    .setNegativeButton("取消") { dialog, which ->
                    }.show()
            }
        })
        //全选-》未选
        btnNormal.setOnClickListener {
            // btnNormal ticks every item and hands over to btnSelect, whose click below unticks
            // them all, and both end in updateBottom for the new count and total.
            btnSelect.visibility = View.VISIBLE
            it.visibility = View.GONE
            for (cart in mCartAdapter.data) {
                cart.isCheck = true
            }
            mCartAdapter.notifyDataSetChanged()
            updateBottom()
        }
        btnSelect.setOnClickListener {
            btnNormal.visibility = View.VISIBLE
            it.visibility = View.GONE
            for (cart in mCartAdapter.data) {
                cart.isCheck = false
            }
            mCartAdapter.notifyDataSetChanged()
            updateBottom()
        }
        //完成/编辑
        toggleBtn.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                //完成
                btnSubmit.visibility = View.GONE
                // The checked state swaps the submit action for delete, and the unchecked state
                // restores submit.
                btnDelete.visibility = View.VISIBLE
            } else {
                //编辑
                btnSubmit.visibility = View.VISIBLE
                btnDelete.visibility = View.GONE
            }
        }
    }

    override fun initData() {
        loadCart()
    }

    /**
     * 删除选择商品
     */
    fun deleteBatch(carts: List<Cart>) {
        // Joins the ids with commas and cuts the trailing one, so ids 3 and 7 give "3,7". The
        // carts must be non-empty, which the delete button checks before it calls this.
        val stringBuilder = StringBuilder()
        for (cart in carts) {
            stringBuilder.append(cart.id).append(",")
        }
        val ids = stringBuilder.substring(0, stringBuilder.length - 1)

        showLoading("")
        Client.dataApi.removeCartByIds(
            ids
        ).compose(this.bindToLifecycle()).compose(
            RxUtils.applySchedulers()
        )
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    // The carts are removed from the list and the totals refreshed only when the
                    // server reports success, and in every case loading ends and the bar goes back
                    // to submit mode.
                    if (data.isSuccess) {
                        //删除成功的
                        mCartAdapter.removeData(carts)
                        updateBottom()
                    } else {
                        toast(data.msg)
                    }
                    hideLoading()
                    //切换至为编辑模式
                    btnSubmit.visibility = View.VISIBLE
                    btnDelete.visibility = View.GONE
                }

                override fun onFail(error: NetError) {
                    hideLoading()
                    toast(error.message ?: "")
                }
            })
    }

    private fun loadCart() {
        // Requests the cart for the user id stored in Config.SP, with an empty string as the
        // default, and bindToLifecycle ties the request to this fragment's lifecycle.
        Client.dataApi.getCartList(
            Config.SP.get("user_Id", "") as String
        ).compose(this.bindToLifecycle()).compose(
            RxUtils.applySchedulers()
        )
            .subscribe(object : XSubscriber<CartResult>() {
                override fun onSuccess(data: CartResult) {
                    if (data.isSuccess) {
                        // refresh puts the server's list into the adapter, so the bottom bar is
                        // recomputed right after it.
                        mCartAdapter.refresh(data.data)
                        updateBottom()
                    } else {
                        toast(data.msg)
                    }
                }

                override fun onFail(error: NetError) {
                    toast(error.message ?: "")
                }
            })
    }

    /**
     * 更新底部信息
     */
    private fun updateBottom() {
        val choose = mCartAdapter.getChoose()
        val size = choose.size
        // The itemCount > 0 test keeps an empty cart out of the all-selected state, since zero
        // chosen items would otherwise equal zero items.
        if (size == mCartAdapter.itemCount && mCartAdapter.itemCount > 0) {
            //全选
            btnSelect.visibility = View.VISIBLE
            btnNormal.visibility = View.GONE
        } else {
            //普通
            btnSelect.visibility = View.GONE
            btnNormal.visibility = View.VISIBLE
        }

        // The total is the sum of price times quantity over the chosen items, using Kits.XArith,
        // so 12.5×2 plus 3.0×1 shows "￥28.0".
        var price = 0.0
        for (cart in choose) {
            price = Kits.XArith.add(price, Kits.XArith.mul(cart.pruductPrice, cart.producNum))
        }
        tvCount.text = "已选：" + choose.size + "件"
        orderPrice.text = "￥$price"
    }
}
