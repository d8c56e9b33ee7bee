/*
 * Loads one product order by the id passed in the fragment arguments and shows its items,
 * receiver, prices, comments and the panel and buttons for its status. newInstances stores the id.
 * initView sets up the back button and the item list. initData calls queryById, whose success
 * stores the order in mOrder and calls loadView. loadView fills the views and attaches the shared
 * click listener to every action button. Each server action in that listener posts a RefreshEvent
 * carrying a status code, then closes the page. On failure it shows a toast and leaves the page
 * open.
 */
package com.dorvino.phone.clinic.order.product

import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvino.phone.R
import com.dorvino.phone.bean.ProductOrder
import com.dorvino.phone.bean.ProductOrderDetailResult
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client

/**
 * 订单详情
 * */
class ProductOrderDetailFragment : CommonFragment() {

    companion object{
        /**
         * Stores the id under the "orderId" key, the same key queryById reads back, so both
         * strings must stay in step.
         */
        fun newInstances(orderId: String): ProductOrderDetailFragment {
            val fragment = ProductOrderDetailFragment()
            val bundle = Bundle()
            bundle.putString("orderId", orderId)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Created in initView and filled in loadView, so the view setup must have run before the
     * detail response is handled.
     */
    private lateinit var mAdapter: OrderProductAdapter

    /**
     * Assigned only when the detail request succeeds with non-null data; reading it earlier throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    lateinit var mOrder: ProductOrder

    /**
     * Each requireView().findViewById call below looks up the same RecyclerView again; all three
     * settings apply to one list.
     */
    override fun initView(savedInstanceState: Bundle?) {

        // The back button closes this page without sending any request.
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                pop()
            }
        })

        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = LinearLayoutManager(context)
        mAdapter = OrderProductAdapter()
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.dataView).isNestedScrollingEnabled = false
    }

    /**
     * The order is fetched here, not in initView; its result later needs mAdapter, which initView
     * creates.
     */
    override fun initData() {

        queryById()
    }

    /**
     * The loading indicator is hidden in both callbacks. A missing "orderId" argument becomes an
     * empty string through orEmpty(), and the request is still sent.
     */
    private fun queryById() {
        showLoading("")
        Client.dataApi.getOrderDetailsById(arguments?.getString("orderId").orEmpty())
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers<ProductOrderDetailResult>())
            .subscribe(object : XSubscriber<ProductOrderDetailResult>() {
                // There are three outcomes. A success flag with data renders the page. A success
                // flag with null data shows "data is empty" and closes. A failure flag shows the
                // server message and closes.
                override fun onSuccess(data: ProductOrderDetailResult) {
                    hideLoading()
                    if(data.isSuccess){
                        if(data.data != null){
                            // data.data is read again with !! after the null check; the check just
                            // above is what keeps this from throwing.
                            mOrder = data.data!!
                            loadView()
                        }else{
                            toast("data is empty")
                            pop()
                        }
                    }else{
                        toast(data.msg)
                        pop()
                    }
                }

                // A network error also closes the page, so the user never sees an empty detail
                // screen.
                override fun onFail(error: NetError) {
                    hideLoading()
                    toast(error.message.orEmpty())
                    pop()
                }
            })
    }

    /**
     * Fills every field from mOrder. It also wires the action buttons, so no button can act before
     * the order has loaded.
     */
    private fun loadView() {

        mAdapter.refresh(mOrder.orderItems)

        // The receiver name and phone are joined by three spaces on one line.
        requireView().findViewById<TextView>(R.id.nameInfo).text = "${mOrder.receivingName}   ${mOrder.receivingPhone}"
        requireView().findViewById<TextView>(R.id.addressView).text = mOrder.receivingAddress
        // The count is the number of entries in orderItems. For example, two entries show 共2件商品,
        // whatever quantity each entry holds.
        requireView().findViewById<TextView>(R.id.countView).text = "共${mOrder.orderItems.size}件商品     合计："
        // orderPrice is shown here as plain Double text with no currency sign; totalPrice below
        // gets the sign.
        requireView().findViewById<TextView>(R.id.tvPrice).text = mOrder.orderPrice.toString()
        requireView().findViewById<TextView>(R.id.orderId).text = mOrder.orderNo
        requireView().findViewById<TextView>(R.id.totalMoney).text = "\uffe5${mOrder.totalPrice}"
        requireView().findViewById<TextView>(R.id.createTime).text = mOrder.orderDate
        requireView().findViewById<TextView>(R.id.orderStatusName).text = mOrder.getOrderStatusName()
        // Only a fee of exactly 0.0 shows the 免配送 label. Any other value, for example 5.0, is
        // shown as "5.0".
        requireView().findViewById<TextView>(R.id.feePriceV).text = if(mOrder.shippingFee != 0.0) mOrder.shippingFee.toString() else "免配送"
        requireView().findViewById<TextView>(R.id.remarkView).text = mOrder.remarks

        // The comment card is hidden when Kits.XEmpty.check reports orderComments empty. The list
        // below is still set up and filled either way.
        requireView().findViewById<CardView>(R.id.evaluateView).visibility = if(Kits.XEmpty.check(mOrder.orderComments)) View.GONE else View.VISIBLE
        // A new comment adapter is made on each call; only the evaluates list holds it.
        val mCommentsAdapter = OrderDetailEvaluateAdapter()
        requireView().findViewById<RecyclerView>(R.id.evaluates).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.evaluates).adapter = mCommentsAdapter
        requireView().findViewById<RecyclerView>(R.id.evaluates).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.evaluates).addItemDecoration(XDividerItemDecoration(context, LinearLayout.VERTICAL, R.drawable.shape_1_1_line))
        mCommentsAdapter.refresh(mOrder.orderComments)

        // Only the panel for the current status is made visible; the other panels keep the
        // visibility set in the layout. A status outside 0 to 8 matches no branch and reveals no
        // panel.
        when(mOrder.orderStatus){
            0->{
                requireView().findViewById<LinearLayout>(R.id.status0View).visibility = View.VISIBLE
            }
            1->{
                requireView().findViewById<LinearLayout>(R.id.status1View).visibility = View.VISIBLE
            }
            2->{
                requireView().findViewById<LinearLayout>(R.id.status2View).visibility = View.VISIBLE
            }
            3->{
                requireView().findViewById<LinearLayout>(R.id.status3View).visibility = View.VISIBLE
            }
            4->{
                requireView().findViewById<LinearLayout>(R.id.status4View).visibility = View.VISIBLE
            }
            5->{
                requireView().findViewById<LinearLayout>(R.id.status5View).visibility = View.VISIBLE
            }
            6->{
                requireView().findViewById<LinearLayout>(R.id.status6View).visibility = View.VISIBLE
            }
            7->{
                requireView().findViewById<LinearLayout>(R.id.status7View).visibility = View.VISIBLE
            }
            8->{
                requireView().findViewById<LinearLayout>(R.id.status8View).visibility = View.VISIBLE
            }
        }
        // Every action button shares one listener, which tells them apart by view id. The digit in
        // each id matches the status panel the button sits in.
        requireView().findViewById<Button>(R.id.btnPay).setOnClickListener(listener)//去付款
        requireView().findViewById<Button>(R.id.btnCancel0).setOnClickListener(listener)//取消订单
        requireView().findViewById<Button>(R.id.btnService1).setOnClickListener(listener)//联系客服1
        requireView().findViewById<Button>(R.id.btnService2).setOnClickListener(listener)//联系客服2
        requireView().findViewById<Button>(R.id.btnService3).setOnClickListener(listener)//联系客服3
        requireView().findViewById<Button>(R.id.btnConfirm2).setOnClickListener(listener)//确认收货
        requireView().findViewById<Button>(R.id.btnEvaluate3).setOnClickListener(listener)//立即评价
        requireView().findViewById<Button>(R.id.btnDelete4).setOnClickListener(listener)//删除订单
        requireView().findViewById<Button>(R.id.btnCancelReturn5).setOnClickListener(listener)//取消退货
        requireView().findViewById<Button>(R.id.btnDelete6).setOnClickListener(listener)//删除订单
        requireView().findViewById<Button>(R.id.btnDelete7).setOnClickListener(listener)//删除订单
        requireView().findViewById<Button>(R.id.btnDelete8).setOnClickListener(listener)//删除订单
    }

    /**
     * No events are bound here; all click wiring happens in initView and loadView.
     */
    override fun bindEvent() {
    }

    override fun contentViewId(): Int = R.layout.product_order_detail_fragment

    /**
     * Swipe-back is enabled, so the user can close the page by gesture as well as with btnBack.
     */
    override fun swipeBackEnable(): Boolean = true

    /**
     * Each branch works on mOrder, which is safe to read here because the listener is attached
     * only after mOrder is set. Server actions close the page only when the result reports
     * success. A failure flag or network error shows a toast and keeps the page open.
     */
    private val listener = object: View.OnClickListener{
        override fun onClick(v: View) {
            when(v.id){
                // startWithPop opens the payment confirmation with this order and an empty second
                // argument, and this detail page is removed.
                R.id.btnPay->{
                    //立即付款
                    startWithPop(ConfirmProductFragment.newInstance(mOrder, ""))
                }
                // Cancelling the order posts RefreshEvent(0), code 0 being the pending-payment
                // status whose panel holds this button.
                R.id.btnCancel0->{
                    //取消订单
                    Client.dataApi.offOrder(mOrder.id)
                        .compose(bindToLifecycle())
                        .compose(RxUtils.applySchedulers<BaseResult>())
                        .subscribe(object : XSubscriber<BaseResult>(){
                            override fun onSuccess(data: BaseResult) {
                                if(data.isSuccess){
                                    // The event is posted before pop(), so other screens on the
                                    // bus learn of the change as this page closes.
                                    BusProvider.getBus().post(RefreshEvent(0))
                                    pop()
                                }else{
                                    toast(data.msg)
                                }
                            }
                            override fun onFail(error: NetError) {
                                toast(error.message.orEmpty())
                            }
                        })
                }
                // Confirming receipt sends the order id in a map under "orderId" and, on success,
                // posts RefreshEvent(2).
                R.id.btnConfirm2->{
                    //确认收货
                    val args = ArrayMap<String, Any>()
                    args["orderId"] = mOrder.id
                    Client.dataApi.confirmReceipt(args)
                        .compose(bindToLifecycle())
                        .compose(RxUtils.applySchedulers<BaseResult>())
                        .subscribe(object : XSubscriber<BaseResult>(){
                            override fun onSuccess(data: BaseResult) {
                                if(data.isSuccess){
                                    BusProvider.getBus().post(RefreshEvent(2))
                                    pop()
                                }else{
                                    toast(data.msg)
                                }
                            }
                            override fun onFail(error: NetError) {
                                toast(error.message.orEmpty())
                            }
                        })
                }
                // startWithPop opens the review editor for this order and removes the detail page.
                R.id.btnEvaluate3->{
                    //立即评价
                    startWithPop(OrderEvaluateEditorFragment.newInstances(mOrder))
                }
                // This branch is reached only for btnDelete4. So the captured v.id makes the inner
                // when choose 4, and the -2 fallback is not reached from here.
                R.id.btnDelete4->{
                    //删除订单4
                    Client.dataApi.deleteOrder(mOrder.id)
                        .compose(bindToLifecycle())
                        .compose(RxUtils.applySchedulers<BaseResult>())
                        .subscribe(object : XSubscriber<BaseResult>(){
                            override fun onSuccess(data: BaseResult) {
                                if(data.isSuccess){
                                    // The code is chosen from the clicked view's id, which the
                                    // callback still holds after the request returns.
                                    BusProvider.getBus().post(RefreshEvent(when(v.id){
                                        R.id.btnDelete4->{
                                            4
                                        }
                                        R.id.btnDelete6->{
                                            6
                                        }
                                        R.id.btnDelete7->{
                                            7
                                        }
                                        R.id.btnDelete8->{
                                            8
                                        }
                                        else->-2
                                    }))
                                    pop()
                                }else{
                                    toast(data.msg)
                                }
                            }
                            override fun onFail(error: NetError) {
                                toast(error.message.orEmpty())
                            }
                        })
                }
                // Cancelling the return calls offRefund with the order id and, on success, posts
                // RefreshEvent(5).
                R.id.btnCancelReturn5->{
                    //取消退货
                    Client.dataApi.offRefund(mOrder.id)
                        .compose(bindToLifecycle())
                        .compose(RxUtils.applySchedulers<BaseResult>())
                        .subscribe(object : XSubscriber<BaseResult>(){
                            override fun onSuccess(data: BaseResult) {
                                if(data.isSuccess){
                                    BusProvider.getBus().post(RefreshEvent(5))
                                    pop()
                                }else{
                                    toast(data.msg)
                                }
                            }
                            override fun onFail(error: NetError) {
                                toast(error.message.orEmpty())
                            }
                        })
                }
                // All three delete buttons share one request. The inner when turns the clicked id
                // into its status code; for example, btnDelete7 posts RefreshEvent(7).
                R.id.btnDelete6,
                R.id.btnDelete7,
                R.id.btnDelete8->{
                    //删除订单
                    Client.dataApi.deleteOrder(mOrder.id)
                        .compose(bindToLifecycle())
                        .compose(RxUtils.applySchedulers<BaseResult>())
                        .subscribe(object : XSubscriber<BaseResult>(){
                            override fun onSuccess(data: BaseResult) {
                                if(data.isSuccess){
                                    BusProvider.getBus().post(RefreshEvent(when(v.id){
                                        R.id.btnDelete4->{
                                            4
                                        }
                                        R.id.btnDelete6->{
                                            6
                                        }
                                        R.id.btnDelete7->{
                                            7
                                        }
                                        R.id.btnDelete8->{
                                            8
                                        }
                                        else->-2
                                    }))
                                    pop()
                                }else{
                                    toast(data.msg)
                                }
                            }
                            override fun onFail(error: NetError) {
                                toast(error.message.orEmpty())
                            }
                        })
                }
                // All three service buttons open the after-sale request editor (售后申请) for this
                // order, and this page is removed.
                R.id.btnService1,
                R.id.btnService2,
                R.id.btnService3->{
                    startWithPop(ServiceEditorFragment.newInstances(mOrder))//售后申请
                }
                else->{}
            }
        }
    }

}
