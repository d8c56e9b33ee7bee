/*
 * Lets the user pick chapters of a video series, optionally apply a coupon, pay by WeChat or
 * Alipay, and then polls the server until the order is confirmed. initData reads the series and
 * videos from the arguments, fills mOrder and the list, and wires the pay button. Each checkbox
 * toggle reprices the order through Adapter.orderPrice and setPrice. upload sends mOrder to
 * createVideoOrder, stores orderId and starts the chosen payment. A WeChat result arrives as an
 * RxBusWx event and an Alipay result on a worker thread, and either path can call loopOrderStatus,
 * which returns the checked videos as the fragment result.
 */
package com.dorvino.phone.clinic.video

import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.blankj.rxbus.RxBus
import com.dorvino.phone.R
import com.dorvino.phone.bean.BaseLabel
import com.dorvino.phone.bean.ProductPayResult
import com.dorvino.phone.bean.Video
import com.dorvino.phone.bean.VideoDiscountCoupon
import com.dorvino.phone.bean.VideoOrder
import com.dorvino.phone.bean.VideoSeries
import com.dorvino.phone.bean.event.RxBusWx
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.PayResult
import com.dorvino.phone.widget.ios.ActionSheetDialog
import com.dorvino.phone.widget.ios.OnItemClickListener
import com.dorvino.phone.wxapi.WxPayHelper
import com.zhouwei.mzbanner.MZBannerView
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

class VideoPayFragment : CommonFragment() {

    companion object {
        /**
         * The "data" and "items" keys must match the ones initData reads; if "data" is not a
         * VideoSeries, the page pops at once.
         */
        fun newInstances(data: VideoSeries, items: ArrayList<Video>): VideoPayFragment {
            return VideoPayFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("data", data)
                bundle.putSerializable("items", items)
                arguments = bundle
            }
        }
    }

    private var mBannerView: MZBannerView<String>? = null
    override fun contentViewId(): Int = R.layout.video_pay_confirm_fragment
    override fun rxBusEnable(): Boolean = true
    override fun swipeBackEnable(): Boolean = true
    /**
     * With no ad data the pager gets a single-item list, so it still has one page.
     * HomeBannerHolder renders every page, and pages turn every 4000 ms. A null banner view makes
     * each call here a no-op.
     */
    private fun bannerConfig() {
        val bannerDatas = if (Config.AD.bannerData.isEmpty()) mutableListOf<String>("") else Config.AD.bannerData
        mBannerView?.setPages(bannerDatas, object : MZHolderCreator<MZViewHolder<String>> {
            override fun createViewHolder(): HomeBannerHolder {
                return HomeBannerHolder()
            }
        })
        mBannerView?.setDuration(4000)
        mBannerView?.start()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        findViewById<TextView>(R.id.pageTitle).text = "课程购买"

        // The lookup goes through view, so if the fragment view does not exist yet, mBannerView
        // stays null and the banner is skipped.
        mBannerView = view?.findViewById(R.id.mBannerView)
        bannerConfig()
    }

    internal val adapter = Adapter()


    /**
     * This is an inner class so that bindings can call the fragment's setPrice. The checked flag
     * lives on each Video, and it is what upload and loopOrderStatus read.
     */
    inner class Adapter : XBaseAdapter<Video>() {
        override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
            return XViewHolder(buildHolderView(viewGroup, R.layout.pay_video_item_adapter_view))
        }

        override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Video, position: Int) {
            viewHolder
                .setText(R.id.tvVideoName, data.videoTitle)
                .setText(R.id.videoPrifce, data.videoPrifce.toString())

            (viewHolder.getView(R.id.ckContainer) as CheckBox).apply {
                // The checkbox mirrors data.checked. A toggle writes back to the Video and
                // reprices the whole order.
                isChecked = data.checked
            }.setOnCheckedChangeListener { _, isChecked ->
                data.checked = isChecked
                // setPrice overwrites totalPrice with the plain sum, so a coupon chosen earlier
                // stops showing in totalPrice while couponId stays set.
                setPrice(orderPrice)
            }
        }

        // The value is recomputed on each read from the checked items and summed with
        // Kits.XArith.add. For example, checked prices 9.9 and 19.9 give 29.8, and no checked
        // items give 0.0.
        val orderPrice: Double
            get() {
                var price = 0.0
                data.filter {
                    it.checked
                }.forEach {
                    price = Kits.XArith.add(price, it.videoPrifce)
                }
                return price
            }
    }

    /**
     * Both fields are written at once, but the label update is posted to the UI handler, so the
     * TextView changes only after the current bind or click callback returns.
     */
    internal fun setPrice(price: Double) {
        mOrder.totalPrice = price
        mOrder.orderPrice = price
        getUiHandler().post {
            findViewById<TextView>(R.id.totalMoney1).text = "${mOrder.totalPrice}"
        }
    }

    /**
     * The coupon sheet opens only when the series has coupons. Choosing a VideoDiscountCoupon
     * records its id and recomputes totalPrice.
     */
    override fun bindEvent() {
        findViewById<TextView>(R.id.couponChose).setOnClickListener {
            val list = mVideoSeries.videoCouponList
            if (Kits.XEmpty.check(list)) return@setOnClickListener
            ActionSheetDialog(context, list, null)
                .isTitleShow(false)
                .cancelText(ContextCompat.getColor(context!!, R.color.textColor))
                .itemTextColor(ContextCompat.getColor(context!!, R.color.textColor))
                .setOnOperationItemClickL(object : OnItemClickListener<BaseLabel> {
                    override fun onItemResult(data: BaseLabel) {
                        if (data is VideoDiscountCoupon) {
                            mOrder.couponId = data.getItemId()
                            mOrder.couponPrice = data.discountAmount
                            // orderPrice 100.0 with discountAmount 0.8 gives a totalPrice of 80.0.
                            // orderPrice is left unchanged, so a second coupon is applied to the
                            // undiscounted sum.
                            mOrder.totalPrice = Kits.XArith.mul(mOrder.orderPrice, mOrder.couponPrice)
                            findViewById<TextView>(R.id.totalMoney1).text = "${mOrder.totalPrice}"
                        }
                    }
                }).show()
        }
    }

    private val mWxPayHelper: WxPayHelper by lazy {
        WxPayHelper("WX_APP_ID_PLACEHOLDER")
    }

    override fun initData() {
        // A status of 0 starts polling with the orderId stored by upload; any other status only
        // shows a toast.
        BusProvider.getBus().subscribe(this, object : RxBus.Callback<RxBusWx>() {
            override fun onEvent(wx: RxBusWx) {
                if (wx.status == 0) {
                    loopOrderStatus()
                } else {
                    toast("支付失败")
                }
            }
        })

        // A missing "items" falls back to an empty list. A missing series closes the page before
        // any view is wired.
        val data = arguments?.getSerializable("data") as? VideoSeries
        val items = arguments?.getSerializable("items") as ArrayList<Video>? ?: arrayListOf()
        if (data == null) {
            pop()
            return
        }
        mVideoSeries = data

        findViewById<RelativeLayout>(R.id.videoLayout).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.videosView).adapter = adapter
        findViewById<RecyclerView>(R.id.videosView).addItemDecoration(XDividerItemDecoration(context!!, RecyclerView.VERTICAL, R.drawable.shape_1_1_line))
        findViewById<RecyclerView>(R.id.videosView).layoutManager = LinearLayoutManager(context!!)
        adapter.refresh(items)

        // The price starts from items that arrive already checked, and the coupon fields are reset
        // so the order begins without a discount.
        mOrder.orderPrice = adapter.orderPrice
        mOrder.totalPrice = mOrder.orderPrice
        mOrder.couponPrice = 0.0
        mOrder.couponId = ""

        mOrder.curriculumTitle = mVideoSeries.curriculumTitle
        mOrder.curriculumImg = mVideoSeries.mainImg ?: ""

        mOrder.courseLecturerId = mVideoSeries.lecturer?.id ?: ""
        mOrder.courseLecturerName = mVideoSeries.lecturer?.lecturerName ?: ""

        // The cast assumes that a String is stored under "user_Id".
        mOrder.userId = Config.SP.get("user_Id", "") as String
        mOrder.seriesId = mVideoSeries.id

        findViewById<TextView>(R.id.totalMoney1).text = "${mOrder.totalPrice}"
        findViewById<TextView>(R.id.pageTitle).text = mOrder.curriculumTitle
        findViewById<TextView>(R.id.teacher).text = "讲师：【${mOrder.courseLecturerName}】"
        // WeChat is preselected, so payType is "1" unless the user switches.
        findViewById<RadioGroup>(R.id.payGroup).check(R.id.wxPay)

        findViewById<TextView>(R.id.btnPay).setOnClickListener {
            upload()
        }
    }

    /**
     * mOrder is filled across initData, checkbox toggles, the coupon choice and upload. orderId
     * stays empty until createVideoOrder succeeds.
     */
    internal var mOrder = VideoOrder()
    internal var orderId: String = ""
    /**
     * The checks run in order: at least one checked chapter, then a recognised payment button,
     * then a nonzero total. videoIds keeps the adapter order of the checked items.
     */
    private fun upload() {
        val ids = arrayListOf<String>()
        val video = adapter.data.filter {
            it.checked
        }
        if (video.isEmpty()) {
            toast("请选择课程章节")
            return
        }
        video.forEach {
            ids.add(it.id)
        }
        mOrder.videoIds = ids
        // The WeChat button maps to pay mode "1" and the Alipay button to "0". Any other selection
        // is blank and stops the upload.
        val payType = when (findViewById<RadioGroup>(R.id.payGroup).checkedRadioButtonId) {
            R.id.wxPay -> "1"
            R.id.aliPay -> "0"
            else -> ""
        }
        if (TextUtils.isEmpty(payType)) {
            toast("请选择支付方式")
            return
        }

        // The comparison is exact, so it catches an empty selection or a coupon product of exactly
        // zero.
        if (mOrder.totalPrice == 0.0) {
            toast("0元订单无需购买")
            return
        }
        mOrder.payMode = "$payType"
        Client.dataApi
            .createVideoOrder(mOrder)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<ProductPayResult>() {
                override fun onSuccess(data: ProductPayResult) {
                    if (data.isSuccess) {
                        orderId = data.orderId
                        // orderId is set before either payment because loopOrderStatus queries it.
                        // WeChat pay needs judgeCanGo and wx data. If no branch matches, no
                        // payment runs and nothing is shown.
                        if ("1" == payType && mWxPayHelper.judgeCanGo() && data.wx != null) {
                            mWxPayHelper.wxPay(data.wx!!)
                        } else if ("0" == payType && !TextUtils.isEmpty(data.ali)) {
                            // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its
                            // own thread. Its result returns through the UI handler before any
                            // view is touched.
                            Thread {
                                val alipay = PayTask(context)
                                val result = alipay.payV2(data.ali, true)
                                val payResult = PayResult(result)
                                getUiHandler().post {
                                    hideLoading()
                                    // "9000" starts polling. "4000" and "6001" have their own
                                    // messages, and any other status shows the raw result.
                                    when (payResult.resultStatus) {
                                        "9000" -> {
                                            loopOrderStatus()
                                        }
                                        "4000" -> { //支付失败
                                            toast("支付宝" + (payResult.memo ?: ""))
                                        }
                                        "6001" -> { //支付取消
                                            toast("支付已取消")
                                        }
                                        else -> {
                                            toast("支付失败 " + payResult.result)
                                        }
                                    }
                                }
                            }.start()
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

    /**
     * A loading dialog is shown first. Then each value emitted by RxUtils.interval(2, [1..5])
     * fires one getOrderByStatus request for orderId. A successful check returns the checked
     * videos and pops the page. An unconfirmed check on the value 5 ends with a failure toast.
     */
    internal fun loopOrderStatus() {
        showLoading("支付中")
        RxUtils.interval(2, mutableListOf(1, 2, 3, 4, 5))
            .compose(bindToLifecycle())
            .doOnNext {
                // The inner request is subscribed separately, so the outer stream does not wait
                // for its replies.
                Client.observe(Client.dataApi.getOrderByStatus(orderId))
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseResult>() {
                        override fun onSuccess(data: BaseResult) {
                            XLog.e("支付中", "${Kits.XDate.getCurDateStr()}")
                            if (data.isSuccess) {
                                toast("支付成功")
                                val bundle = Bundle()
                                // The checked videos are copied into an ArrayList so the list is
                                // Serializable; the caller receives them under "items" with result
                                // code -1.
                                bundle.putSerializable("items", ArrayList(adapter.data.filter {
                                    it.checked
                                }))
                                setFragmentResult(-1, bundle)
                                pop()
                            } else {
                                // it is the emitted value. Only 5 counts as the final tick;
                                // earlier unconfirmed checks just toast and wait for the next one.
                                if (it != null && it == 5) {
                                    toast("支付失败")
                                    hideLoading()
                                } else {
                                    toast("支付中")
                                }
                            }
                        }

                        override fun onFail(error: NetError) {
                            hideLoading()
                            toast("支付出问题了！${error.message ?: ""}")
                        }
                    })
            }
            .doOnError {
                toast("支付出问题了！${it.message ?: ""}")
                hideLoading()
            }
            .doFinally {
                // doFinally runs when the polling stream completes, errors or is disposed, so the
                // dialog is hidden in every case.
                hideLoading()
            }
            .subscribe()
    }

    /**
     * This is assigned in initData; the coupon click and the order fields read it after that.
     */
    internal lateinit var mVideoSeries: VideoSeries
}
