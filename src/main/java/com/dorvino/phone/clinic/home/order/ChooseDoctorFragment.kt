/*
 * Shows a grid of doctors under a rotating banner and sends the user from a tapped doctor to an
 * order editor. The "boolean" argument, set by newInstance, picks the page title, the hasTongue
 * code sent to the presenter's queryDoctors, and which editor fragment opens. Loading always goes
 * through the refresh layout: initData starts a refresh, and onRefresh asks the presenter for
 * doctors. DoctorLoginEvent messages from the bus update each doctor's online state in place. A
 * tap first checks for an unpaid order before any editor opens.
 */
package com.dorvino.phone.clinic.home.order

import android.content.Intent
import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.rxbus.RxBus
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseFragment
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.bean.OrderCheckResult
import com.dorvino.phone.bean.event.DoctorLoginEvent
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.clinic.home.present.ChooseDoctorPresent
import com.dorvino.phone.clinic.pay.ClinicPayActivity
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.widget.MessageDialog
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zhouwei.mzbanner.MZBannerView

class ChooseDoctorFragment : BaseFragment<ChooseDoctorPresent>() {
    /**
     * Nullable because it is only looked up in initView; bannerConfig depends on that lookup
     * running first.
     */
    private var mBannerView: MZBannerView<String>? = null
    lateinit var mDoctorAdapter: DoctorAdapter

    override fun buildPresent(): ChooseDoctorPresent? = ChooseDoctorPresent()

    override fun swipeBackEnable(): Boolean = true

    override fun contentViewId(): Int = R.layout.choose_doctor_fragment

    private fun bannerConfig() {
        // With no configured banner data, one empty-string page is used, so the banner still has a
        // single page to show instead of none.
        val list = if (Config.AD.bannerData.isEmpty()) mutableListOf("") else Config.AD.bannerData
        mBannerView?.apply {
            setPages(list) { HomeBannerHolder() }
            setDuration(4000)
        }
        mBannerView?.start()
    }

    override fun initView(savedInstanceState: Bundle?) {
        mBannerView = view?.findViewById(R.id.mBannerView)
        bannerConfig()

        val hasTongue: String
        val title: String
        val args = arguments
        // A missing bundle counts as false. For example, newInstance(true) gives title "舌诊交流" and
        // hasTongue "0", while newInstance(false) gives "经方交流" and "1".
        if (args != null && args.getBoolean("boolean")) {
            title = "舌诊交流"
            hasTongue = "0"
        } else {
            title = "经方交流"
            hasTongue = "1"
        }

        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.pageTitle).text = title
        mDoctorAdapter = DoctorAdapter()
        refreshStyle(requireView().findViewById(R.id.refreshLayout), true, false)
        // Three doctors per row.
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mDoctorAdapter

        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(
            object : RefreshListenerAdapter() {
                // Every pull, and the refresh started in initData, queries again with the same
                // hasTongue captured above.
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                    super.onRefresh(refreshLayout)
                    present.queryDoctors(hasTongue)
                }
            })

        mDoctorAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Doctor> {
            override fun onItemClick(item: Doctor, position: Int) {
                checkOrderPay(item)
            }
        })
    }

    /**
     * Stops the refresh animation that onRefresh started; it is public so code outside this class
     * can end it once loading is done.
     */
    fun finishRefresh() {
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishRefreshing()
    }

    override fun bindEvent() {
        BusProvider.getBus().subscribe(this, object : RxBus.Callback<DoctorLoginEvent>() {
            override fun onEvent(event: DoctorLoginEvent) {
                // Events with an empty id or status are dropped, so updateLogin never receives a
                // blank status to convert to an int.
                if (!TextUtils.isEmpty(event.doctorId) && !TextUtils.isEmpty(event.status)) {
                    // The adapter change is posted through uiHandler rather than made directly
                    // inside the bus callback.
                    uiHandler.post { mDoctorAdapter.updateLogin(event.doctorId, event.status) }
                }
            }
        })
    }

    private fun checkOrderPay(item: Doctor) {
        // Both values come from shared settings with an empty-string default and are cast to
        // String.
        val loginType = Config.SP.get("login_type", "") as String
        val userId = Config.SP.get("user_Id", "") as String
        // Only login type "0" runs the check; for any other login type a tap does nothing.
        if (TextUtils.equals(loginType, "0")) {
            Client.dataApi.checkWhetherPay(userId)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<OrderCheckResult>() {
                    override fun onSuccess(data: OrderCheckResult) {
                        // A non-empty result means an unpaid order exists. Only the first id is
                        // shown and passed on, and the chosen doctor is not opened.
                        if (data.data.isNotEmpty()) {
                            MessageDialog(context).setRight("去支付").showView(object : MessageDialog.DialogEvent {
                                override fun onCancel() {
                                }

                                override fun onTrue() {
                                    // Opens payment for that first order id; cancelling the dialog
                                    // does nothing.
                                    val intent = Intent(context, ClinicPayActivity::class.java)
                                    intent.putExtra("orderId", data.data[0])
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(intent)
                                }
                            }, true, "发现订单：${data.data[0]}未支付，请前往完成支付")
                        } else {
                            // Only online == 1 allows ordering. DoctorAdapter shows every non-zero
                            // value as online, so a doctor with status 2 looks online but still
                            // gets the toast here.
                            if (item.online == 1) {
                                val fragment: MSupportFragment
                                val args = arguments
                                // Uses the same "boolean" argument that chose the page title, so
                                // the tongue page opens the tongue editor.
                                fragment = if (args != null && args.getBoolean("boolean")) {
                                    TongueOrderEditorFragment.newInstances(item)
                                } else {
                                    PrescriptionOrderEditorFragment.newInstances(item)
                                }
                                startWithPop(fragment)
                            } else {
                                toast("当前医生不在线")
                            }
                        }
                    }

                    override fun onFail(error: NetError) {
                        toast(error.message ?: "")
                    }

                })
        }

    }

    override fun initData() {
        // Starting the refresh triggers onRefresh, which performs the first doctor query.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
    }

    companion object {
        /**
         * @param b true: 舌诊, false: 经方
         */
        fun newInstance(b: Boolean): ChooseDoctorFragment {
            // The flag is stored under the key "boolean", which initView and checkOrderPay both
            // read back.
            val args = Bundle()
            args.putBoolean("boolean", b)
            val fragment = ChooseDoctorFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
