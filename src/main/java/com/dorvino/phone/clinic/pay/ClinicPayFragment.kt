/*
 * Shows a payment screen for one consultation order passed in through the fragment arguments and
 * pays for it through either the Alipay SDK or the WeChat helper. initData reads the order, fills
 * the labels and wires the pay button to payAli or payWx, depending on the checked radio button.
 * Both payment paths end in loopOrderStatus, which asks the server repeatedly whether the order is
 * paid. Alipay reaches it directly after the SDK returns; WeChat reaches it through the RxBusWx
 * event subscribed in initData. On confirmed payment the screen opens the order detail and closes
 * itself.
 */
package com.dorvino.phone.clinic.pay

import android.content.Context
import android.content.Intent
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.IFragmentCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.blankj.rxbus.RxBus
import com.dorvino.phone.R
import com.dorvino.phone.bean.Order
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.bean.event.RxBusWx
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.clinic.order.client.OrderDetailActivity
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.AliPayResult
import com.dorvino.phone.response.PayResult
import com.dorvino.phone.response.WxPayResult
import com.dorvino.phone.wxapi.WxPayHelper
import com.zhouwei.mzbanner.MZBannerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ClinicPayFragment : CommonFragment() {

    /**
     * Built on first access, which happens only inside payWx, so screens that pay by Alipay never
     * create it.
     */
    private val mWxPayHelper: WxPayHelper by lazy { WxPayHelper("YOUR_WECHAT_APP_ID") }

    private var mIFragmentCallback: IFragmentCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Stays null when the host does not implement IFragmentCallback, and pop then skips
            // the notification.
            mIFragmentCallback = context as? IFragmentCallback
        } catch (e: Exception) {
        }
    }

    override fun contentViewId() = R.layout.clinic_pay_fragment

    override fun rxBusEnable() = true

    override fun swipeBackEnable() = false

    private var mBannerView: MZBannerView<String>? = null

    private fun bannerConfig() {
        var data = Config.AD.bannerData

        // An empty list is swapped for one empty-string page so the banner always gets at least
        // one page to show.
        if (data.isEmpty()) {
            data = mutableListOf("")
        }

        mBannerView?.apply {
            setPages(data) {
                HomeBannerHolder()
            }

            setDuration(4000)
        }

        mBannerView?.start()
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        mBannerView = requireView().findViewById(R.id.mBannerView)

        bannerConfig()

    }

    /**
     * Every exit goes through here (the back button, a missing order, a confirmed payment), so the
     * host hears an empty message before the fragment is removed.
     */
    override fun pop() {
        mIFragmentCallback?.onHandlerMessage("")
        super.pop()
    }

    private var mOrder: Order? = null

    override fun initData() {

        // WeChat payment results arrive here rather than from payWx. Status 0 starts the same
        // server polling used after Alipay, and any other status only shows a toast.
        BusProvider.getBus().subscribe(this, object : RxBus.Callback<RxBusWx>() { override fun onEvent(it: RxBusWx) {
            if (it.status == 0) {
                loopOrderStatus()
            } else {
                toast("支付失败")
            }
        }})

        mOrder = arguments?.getSerializable("order") as? Order

        // Leaving early means the later mOrder!! reads only run when an order was supplied. An
        // order with a null orderId still throws at the assignment below.
        if (mOrder == null) {
            pop()
            return
        }

        // A patientsType of "0" picks the first label, and any other value, including null, picks
        // the second.
        requireView().findViewById<TextView>(R.id.pageTitle).text = if (TextUtils.equals("0", mOrder!!.patientsType)) "舌诊交流" else "经方交流"

        orderId = mOrder?.orderId!!

        requireView().findViewById<TextView>(R.id.typeName).text = if (TextUtils.equals("0", mOrder!!.patientsType)) "舌诊交流" else "经方交流"
        requireView().findViewById<TextView>(R.id.nameView).text = "( ${mOrder?.doctor?.doctorName} )"

        requireView().findViewById<TextView>(R.id.orderPrice).text = "${mOrder?.doctorPrice}"

        requireView().findViewById<TextView>(R.id.totalMoney).text = "${mOrder?.doctorPrice}"
        requireView().findViewById<TextView>(R.id.totalMoney1).text = "${mOrder?.doctorPrice}"

        // Alipay is preselected, so the else branch below is reached only if the group somehow
        // ends up with no checked button.
        requireView().findViewById<RadioGroup>(R.id.payGroup).check(R.id.aliPay)

        requireView().findViewById<TextView>(R.id.btnPay).setOnClickListener {

            // The coupon id is read from the view tag at click time. A missing tag becomes an
            // empty couponId for both payment calls.
            val choceCoupon = requireView().findViewById<TextView>(R.id.couponChose).tag as String?

            val curId = requireView().findViewById<RadioGroup>(R.id.payGroup).checkedRadioButtonId

            when (curId) {
                R.id.aliPay -> {
                    payAli(orderId = orderId, couponId = choceCoupon ?: "")
                }
                R.id.wxPay -> {
                    payWx(orderId = orderId, couponId = choceCoupon ?: "")
                }
                else -> {
                    toast("请选择充值方式")
                }
            }
        }

    }

    override fun bindEvent() {

    }

    /**
     * Set once in initData and read by the pay methods and loopOrderStatus. It stays empty if
     * initData returned early.
     */
    var orderId = ""

    private fun payAli(orderId: String, couponId: String) {
        // Every path below hides this loading state. On the success branch it is hidden and then
        // shown again by loopOrderStatus.
        showLoading("支付中")
        Client.dataApi.aliSdkPay(orderId = orderId, couponId = couponId).compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : XSubscriber<AliPayResult>() {
            override fun onSuccess(data: AliPayResult) {
                if (data.isSuccess) {
                    if (!TextUtils.isEmpty(data.data)) {
                        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on its
                        // own thread. The result is posted back through uiHandler before any view
                        // or toast is touched.
                        Thread(Runnable {
                            val authInfo = data.data

                            val payTask = PayTask(context)

                            val ret = payTask.payV2(authInfo, true)

                            val payResult = PayResult(ret)

                            uiHandler!!.post {
                                hideLoading()
                                // Only "9000" goes on to server polling. The other listed codes
                                // and any unknown status just show a message, and the order is
                                // left unpaid.
                                when (payResult.resultStatus) {
                                    "9000" -> {
                                        loopOrderStatus()
                                    }
                                    "6001" -> {
                                        toast("支付已取消")
                                    }
                                    "4000" -> {
                                        toast("支付宝" + (payResult.memo ?: ""))
                                    }
                                    else -> {
                                        toast("支付失败 " + payResult.result)
                                    }
                                }
                            }

                        }).start()
                    } else {
                        toast("data is empty")
                        hideLoading()
                    }
                } else {
                    toast(data.msg)
                    hideLoading()
                }
            }

            override fun onFail(e: NetError) {
                toast(e.message ?: "")
                hideLoading()
            }

        })
    }

    private fun payWx(orderId: String, couponId: String) {
        // When judgeCanGo is false nothing happens at all: no request, no toast and no loading
        // state.
        if (mWxPayHelper.judgeCanGo()) {
            Client.dataApi.wxSdkPay(orderId = orderId, couponId = couponId).compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : XSubscriber<WxPayResult>() {
                override fun onSuccess(data: WxPayResult) {
                    if (data.isSuccess) {
                        if (data.data != null) {
                            // The helper starts the WeChat flow; its outcome comes back later as
                            // the RxBusWx event handled in initData.
                            mWxPayHelper.wxPay(data.data!!);
                        } else {
                            toast("data is empty")
                        }
                    } else {
                        toast(data.msg)
                    }
                }

                override fun onFail(e: NetError) {
                    toast(e.message ?: "")
                }

            })
        }
    }

    // Polls the server for the order status; the fifth failed check ends as a failed payment
    fun loopOrderStatus() {
        // Polling is keyed by the emitted list values 1 to 5, and each emission sends one status
        // request for the current orderId.
        showLoading("支付中")

        RxUtils.interval(2, mutableListOf(1, 2, 3, 4, 5)).compose(bindToLifecycle()).doOnNext {
            Client.observe(Client.dataApi.loopOrderStatus(orderId)).compose(bindToLifecycle()).subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    if (data.isSuccess) {
                        toast("支付成功")
                        hideLoading()
                        // The refresh event goes out before navigation so other screens listening
                        // on the bus can reload the order.
                        BusProvider.getBus().post(RefreshEvent())

                        val intent = Intent(context, OrderDetailActivity::class.java)
                        intent.putExtra("orderId", orderId)
                        // NEW_TASK is set on the intent before it is started from the fragment
                        // context.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)

                        pop()
                    } else {
                        // Unpaid answers for the values 1 to 4 are ignored silently. Only the
                        // answer for the value 5 reports failure, and polling gives no further
                        // chance after that.
                        if (it != null && it == 5) {
                            toast("支付失败")
                            hideLoading()
                        }
                    }
                }

                override fun onFail(e: NetError) {
                    // A network failure on any single check hides the loading state, even though
                    // later checks may still run.
                    hideLoading()
                    toast("支付出问题了！" + (e.message ?: ""))
                }
            })
        }.doOnError {
            toast("支付出问题了！" + (it.message ?: ""))
            hideLoading()
        }.doFinally {
            // Covers the stream ending on either completion or error, so the loading state is
            // cleared once polling stops.
            hideLoading()
        }.subscribe()
    }

    companion object {
        /**
         * Stores the order under the "order" key that initData reads back with getSerializable.
         */
        fun newInstances(order: Order) = ClinicPayFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("order", order)
            arguments = bundle
        }
    }
}
