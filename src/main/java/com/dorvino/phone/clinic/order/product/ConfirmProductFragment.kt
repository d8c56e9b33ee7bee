/*
 * Shows a product order for confirmation, fills in a delivery address, submits the order with a
 * chosen payment mode and then drives payment through Alipay or WeChat. initData reads the
 * serialized order from the arguments, fills the list and price labels and loads a default address
 * when the order has none, while the address picker result overwrites the same order fields.
 * upload posts the order together with the cart ids, keeps the returned orderId and launches the
 * selected payment. Both payment paths end in loopOrderStatus, which polls the server with that
 * orderId, so upload must have set orderId before polling starts.
 */
package com.dorvino.phone.clinic.order.product

import android.annotation.SuppressLint
import android.app.Activity
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.rxbus.RxBus
import com.dorvino.phone.R
import com.dorvino.phone.bean.Address
import com.dorvino.phone.bean.AddressDefResult
import com.dorvino.phone.bean.ProductOrder
import com.dorvino.phone.bean.ProductPayResult
import com.dorvino.phone.bean.event.RxBusWx
import com.dorvino.phone.clinic.ClinicMainFragment
import com.dorvino.phone.clinic.address.AddressManagerFragment
import com.dorvino.phone.clinic.product.ProductMainFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.PayResult
import com.dorvino.phone.wxapi.WxPayHelper
import com.alipay.sdk.app.PayTask

class ConfirmProductFragment : CommonFragment() {

    companion object {
        /**
         * Packs the order as Serializable and the cart ids string into the arguments; initData and
         * upload read them back under the keys "order" and "ids".
         */
        fun newInstance(order: ProductOrder, ids: String): ConfirmProductFragment {
            val fragment = ConfirmProductFragment()
            val bundle = Bundle()
            bundle.putString("ids", ids)
            bundle.putSerializable("order", order)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun contentViewId(): Int = R.layout.confirm_product_fragment

    /**
     * Set from the arguments in initData; loadDefaultAddress, onFragmentResult and upload all
     * change this same object, so the address written last is the one submitted.
     */
    private lateinit var mOrder: ProductOrder

    private lateinit var mAdapter: OrderProductAdapter

    /**
     * Request code passed to startForResult for the address picker and matched again in
     * onFragmentResult.
     */
    private val reCode = 1

    /**
     * Assigned only after a successful cartSettlement response and read by every status query in
     * loopOrderStatus.
     */
    lateinit var orderId: String

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = LinearLayoutManager(context)
        mAdapter = OrderProductAdapter()
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mAdapter
        // Nested scrolling is turned off so the list scrolls together with its enclosing layout
        // instead of on its own.
        requireView().findViewById<RecyclerView>(R.id.dataView).isNestedScrollingEnabled = false
    }

    override fun bindEvent() {
        // The WeChat payment outcome arrives here as an RxBusWx event rather than as a callback;
        // status 0 starts polling, and any other status shows a failure toast.
        BusProvider.getBus().subscribe(this, object : RxBus.Callback<RxBusWx>() {
            override fun onEvent(t: RxBusWx?) {
                if (t!!.status == 0) {
                    loopOrderStatus()
                } else {
                    toast("支付失败")
                }
            }
        })
        requireView().findViewById<FrameLayout>(R.id.addressBtn).setOnClickListener {
            // Opens the address manager with true and waits for its result under reCode.
            startForResult(AddressManagerFragment.newInstances(true), reCode)
        }
        requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener {
            upload()
        }
    }

    /**
     * Created on first use, which happens only when WeChat pay is chosen in upload.
     */
    private val mWxPayHelper by lazy {
        WxPayHelper("YOUR_WX_APP_ID")
    }


    /**
     * Each value emitted by RxUtils.interval fires one queryOrderPayStatus request for orderId. A
     * success response hides the loading view and pops back to ProductMainFragment if it is found,
     * otherwise to ClinicMainFragment. A non-success response is reported only when the emitted
     * value is 5, so earlier unfinished checks stay silent.
     */
    internal fun loopOrderStatus() {
        showLoading("支付中")
        RxUtils.interval(2, mutableListOf(1, 2, 3, 4, 5)).compose(bindToLifecycle())
                .doOnNext {
                    Client.observe(Client.dataApi.queryOrderPayStatus(orderId)).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(object : XSubscriber<BaseResult>() {
                        override fun onSuccess(data: BaseResult) {
                            //每2s查询一次 最多5次
                            if (data.isSuccess) {
                                toast("支付完成")
                                hideLoading()
                                // findFragment yields null when no ProductMainFragment is present,
                                // which selects ClinicMainFragment as the target.
                                if (findFragment(ProductMainFragment::class.java) == null) {
                                    popTo(ClinicMainFragment::class.java, false)
                                } else {
                                    popTo(ProductMainFragment::class.java, false)
                                }
                            } else {
                                // `it` is the value taken from the list 1 to 5, so 5 marks the
                                // last scheduled check.
                                if (it == 5) {
                                    toast("支付失败")
                                    hideLoading()
                                }
                            }
                        }

                        override fun onFail(error: NetError) {
                            hideLoading()
                            toast("支付出问题了！" + (error.message ?: ""))
                        }

                    })
                }.doOnError {
                    toast("支付出问题了！" + (it.message ?: ""))
                    hideLoading()
                }.doFinally {
                    // Runs when the interval stream ends or fails, so the loading view is cleared
                    // even when no response reported success.
                    hideLoading()
                }.subscribe()

    }


    /**
     * Checks run in order: a missing receiving address stops first, then a missing payment choice.
     * The aliPay radio maps to "0" and wxPay to "1"; when neither is checked, checkedRadioButtonId
     * matches no branch and payMode stays empty.
     */
    private fun upload() {
        if (TextUtils.isEmpty(mOrder.receivingAddress)) {
            toast("请选择收货地址")
            return
        }
        var payMode: String = ""
        when (requireView().findViewById<RadioGroup>(R.id.payGroup).checkedRadioButtonId) {
            R.id.aliPay -> {
                payMode = "0"
            }
            R.id.wxPay -> {
                payMode = "1"
            }
        }
        if (TextUtils.isEmpty(payMode)) {
            toast("请选择支付方式")
            return
        }
        // Remarks and payMode are written into mOrder before it goes into the request map, so the
        // server receives them as part of the order.
        mOrder.remarks = requireView().findViewById<EditText>(R.id.remark).text.toString()
        mOrder.payMode = payMode
        val map = ArrayMap<String, Any>()
        map["order"] = mOrder
        // Sends an empty string when no "ids" argument is present.
        map["cartIds"] = arguments?.getString("ids") ?: ""
        Client.dataApi.cartSettlement(map)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<ProductPayResult>() {
                    override fun onSuccess(data: ProductPayResult) {
                        if (data.isSuccess) {
                            // Saved before payment starts so the later status polling, reached
                            // from either the Alipay path or the bus event, can query it.
                            orderId = data.orderId
                            when (payMode) {
                                "0" -> {
                                    if (!TextUtils.isEmpty(data.ali)) {
                                        // PayTask.payV2 blocks until the Alipay flow returns, so
                                        // it runs on a new thread, and the result is posted back
                                        // through uiHandler before any view or toast is touched.
                                        Thread(Runnable {
                                            val result = PayTask(context).payV2(data.ali, true)
                                            val payResult = PayResult(result)
                                            uiHandler.post {
                                                hideLoading()
                                                // Only "9000" leads to status polling; "4000" shows
                                                // the returned memo, "6001" shows a cancel message,
                                                // and any other status shows the raw result.
                                                when (payResult.resultStatus) {
                                                    "9000" -> {
                                                        loopOrderStatus()
                                                    }
                                                    "4000" -> toast("支付宝" + (payResult.memo ?: ""))
                                                    "6001" -> toast("支付已取消")
                                                    else -> toast("支付失败 " + payResult.result)
                                                }
                                            }
                                        }).start()
                                    }
                                }
                                "1" -> {
                                    // WeChat pay starts only when judgeCanGo returns true and the
                                    // response carries wx data; otherwise nothing happens and no
                                    // message is shown. Its outcome comes back through the bus
                                    // subscription in bindEvent.
                                    if (mWxPayHelper.judgeCanGo()) {
                                        if (null != data.wx) {
                                            mWxPayHelper.wxPay(data.wx!!)
                                        }
                                    }
                                }
                            }
                        } else {
                            toast(data.msg)
                        }
                    }

                    override fun onFail(error: NetError) {
                        toast(error.message ?: "")
                    }

                })
    }

    override fun initData() {
        // Needs the "order" argument set by newInstance; a null value makes the non-nullable cast
        // throw.
        mOrder = arguments?.getSerializable("order") as ProductOrder
        // Runs before the labels are filled and only contacts the server when the order has no
        // receiving address.
        loadDefaultAddress()
        mAdapter.refresh(mOrder.orderItems)
        requireView().findViewById<TextView>(R.id.countView).text = "共" + mOrder.orderItems.size + "件商品     合计："
        requireView().findViewById<TextView>(R.id.tvPrice).text = mOrder.orderPrice.toString()
        requireView().findViewById<TextView>(R.id.totalMoneyV).text = "共" + mOrder.orderItems.size + "件商品  总计：￥" + mOrder.totalPrice + "元"
        // A fee of exactly 0.0 shows the free-delivery text; otherwise the number itself is shown,
        // so 8.5 shows "8.5".
        requireView().findViewById<TextView>(R.id.feePriceV).text = if (mOrder.feePrice == 0.0) {
            "免配送"
        } else {
            mOrder.feePrice.toString()
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only an OK result carrying data counts; leaving the picker any other way keeps the
        // current address.
        if (requestCode == reCode && resultCode == Activity.RESULT_OK && null != data) {
            val address: Address? = data.getParcelable("address")
            // A missing "address" parcel sets all four fields to empty strings, which upload then
            // rejects.
            mOrder.receivingArea = address?.contactSite ?: ""
            mOrder.receivingAddress = address?.contactAddress ?: ""
            mOrder.receivingName = address?.contactName ?: ""
            mOrder.receivingPhone = address?.contactPhone ?: ""
            requireView().findViewById<TextView>(R.id.nameInfo).text = mOrder.receivingName + "   " + mOrder.receivingPhone
            requireView().findViewById<TextView>(R.id.addressView).text = mOrder.receivingAddress
            requireView().findViewById<TextView>(R.id.addressEmpty).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadDefaultAddress() {
        // The order may already carry an address from the caller, in which case it is only shown
        // and no request is made.
        if (TextUtils.isEmpty(mOrder.receivingAddress)) {
            // The user id comes from Config.SP, with an empty string when none is stored.
            Client.dataApi.getUserDefaultAddress(Config.SP.get("user_Id", "") as String)
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<AddressDefResult>() {
                        override fun onSuccess(data: AddressDefResult) {
                            if (data.isSuccess && null != data.data) {
                                mOrder.receivingArea = data.data!!.contactSite
                                mOrder.receivingAddress = data.data!!.contactAddress
                                mOrder.receivingName = data.data!!.contactName
                                mOrder.receivingPhone = data.data!!.contactPhone
                                requireView().findViewById<TextView>(R.id.nameInfo).text = mOrder.receivingName + "   " + mOrder.receivingPhone
                                requireView().findViewById<TextView>(R.id.addressView).text = mOrder.receivingAddress
                                requireView().findViewById<TextView>(R.id.addressEmpty).visibility = View.GONE
                            }
                        }

                        // On failure the order keeps an empty address and the empty-address label
                        // stays visible, so upload will ask the user to pick one.
                        override fun onFail(error: NetError) {

                        }

                    })
        } else {
            requireView().findViewById<TextView>(R.id.nameInfo).text = mOrder.receivingName + "   " + mOrder.receivingPhone
            requireView().findViewById<TextView>(R.id.addressView).text = mOrder.receivingAddress
            requireView().findViewById<TextView>(R.id.addressEmpty).visibility = View.GONE
        }
    }

    override fun swipeBackEnable(): Boolean {
        return true
    }

    override fun rxBusEnable(): Boolean {
        return true
    }

}
