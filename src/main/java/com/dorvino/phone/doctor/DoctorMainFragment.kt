/*
 * Drives a doctor's home screen: a banner, a list of waiting orders that can be accepted or
 * refused, an online/offline switch and the doctor's avatar. Accepting an order first creates a
 * JMessage chat group and adds the clinic's chat account to it, and only then hands the order and
 * group id to the presenter. agreeSuccess removes the order, sends a pass-through message to the
 * clinic and opens the chat screen. Pull-to-refresh reloads the doctor profile and calls
 * queryPatientsForDoc("0"); a RefreshEvent on the bus, or a matching JMessage command
 * notification, starts that same refresh from code. initView registers the fragment for JMessage
 * events and onDestroyView unregisters it.
 */
package com.dorvino.phone.doctor

import android.content.Intent
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.GsonUtils
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.CreateGroupCallback
import cn.jpush.im.android.api.event.CommandNotificationEvent
import cn.jpush.im.api.BasicCallback

import com.blankj.rxbus.RxBus
import com.dorvino.phone.R
import com.dorvino.phone.base.AdapterListener
import com.dorvino.phone.base.BaseFragment
import com.dorvino.phone.base.ICallback
import com.dorvino.phone.bean.Order
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.doctor.order.DoctorOrderManagerFragment
import com.dorvino.phone.im.ClientActivity
import com.dorvino.phone.im.JEvent
import com.dorvino.phone.response.DoctorInfoResult
import com.dorvino.phone.widget.DrawableTextView
import com.dorvino.phone.widget.ListRecyclerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zhouwei.mzbanner.MZBannerView
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

/**
 * The type argument binds this fragment to DoctorMainPresent; buildPresent supplies the instance
 * that the rest of the class reaches as present.
 */
class DoctorMainFragment : BaseFragment<DoctorMainPresent>() {

    override fun buildPresent(): DoctorMainPresent? {
        return DoctorMainPresent()
    }

    /**
     * Stays null until bindEvent creates it, and agreeSuccess does nothing while it is null.
     */
    var mWaitOrderAdapter: WaitOrderAdapter? = null
    /**
     * Assigned in initView; bannerConfig uses safe calls, so the banner is skipped if the view is
     * not found.
     */
    private var mBannerView: MZBannerView<String>? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Registration routes JMessage events to onEventMainThread below; onDestroyView undoes it,
        // so events stop once the view is gone.
        JMessageClient.registerEventReceiver(this)
        mBannerView = view?.findViewById(R.id.mBannerView)
        bannerConfig()
        // Any RefreshEvent posted on the bus starts the refresh animation, which runs the
        // onRefresh listener set in bindEvent.
        BusProvider.getBus().subscribe(this, object : RxBus.Callback<RefreshEvent>() {
            override fun onEvent(t: RefreshEvent?) {
                requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
            }
        })
    }

    /**
     * banner
     */
    fun bannerConfig() {
        // Starts as one empty string so the banner always gets at least one page; it is replaced
        // only when Config.AD.bannerData has items.
        var bannerData: List<String> = mutableListOf("")
        if (!Config.AD.bannerData.isEmpty()) {
            bannerData = Config.AD.bannerData
        }
        mBannerView?.setPages(bannerData, object : MZHolderCreator<MZViewHolder<*>> {
            override fun createViewHolder(): HomeBannerHolder {
                return HomeBannerHolder()
            }
        })
        mBannerView?.setDuration(4000)
        // Pages and duration are set before start, so playback begins with the final page list.
        mBannerView?.start()
    }

    /**
     * Creates a chat group named after the order, then adds the clinic's identifier to it. The
     * group id reaches callback only after both steps return status 0. When the clinic identifier
     * is null or empty, onError says so and no group is created.
     */
    fun createGroupAndJoin(order: Order, callback: ICallback<Long>) {
        // A null clinic or null identifier becomes "", which sends control to the error branch
        // below without any network call.
        var identifier = order.clinic?.identifier ?: ""
        if (!TextUtils.isEmpty(identifier)) {
            // The group name is the order name plus a fixed suffix. In the callback, p0 is the
            // status (0 means success) and p2 is the new group id.
            JMessageClient.createGroup(order.name + "咨询", "", object : CreateGroupCallback() {
                override fun gotResult(p0: Int, p1: String?, p2: Long) {
                    if (p0 == 0) {
                        // Adding the member is nested inside the create callback, so it only runs
                        // once a group id exists. The id is captured so it can be passed on to
                        // onSuccess.
                        JMessageClient.addGroupMembers(p2, "", arrayListOf(identifier),
                            object : BasicCallback() {
                                override fun gotResult(p0: Int, p1: String?) {
                                    if (p0 == 0) {
                                        callback.onSuccess(p2)
                                    } else {
                                        callback.onError("会话成员创建出问题了~ ${p1 ?: ""}")
                                    }
                                }

                            })
                    } else {
                        callback.onError("会话创建出问题了~ ${p1 ?: ""}")
                    }
                }
            })
        } else {
            callback.onError("诊所未开通聊天账号，无法接诊")
        }
    }

    /**
     * Runs only when the adapter exists. The order leaves the list, the clinic gets the doctor's
     * name, order name, orderId and the group id as a string, and then the chat screen opens with
     * the group id as a Long extra.
     */
    fun agreeSuccess(order: Order, groupId: Long) {
        mWaitOrderAdapter?.let { it ->
            showNotice(it.itemCount > 0)
            it.removeData(arrayListOf(order))

            //透传
            val identifier = order.clinic?.identifier ?: ""
            var doctorName = order.doctor?.doctorName ?: ""
            JEvent.pushDoctorAgree(
                identifier,
                doctorName,
                order.name,
                order.orderId,
                groupId.toString(),
                object :
                    BasicCallback() {
                    // This runs for any status p0, which is only logged, so the chat screen opens
                    // and the order is removed again whether or not the push succeeded.
                    override fun gotResult(p0: Int, p1: String?) {
                        XLog.e("透传  医生接单$p0")
                        it.removeData(arrayListOf(order))
                        var intent =
                            Intent(context, ClientActivity::class.java)
                                .putExtra("groupId", groupId)
                        startActivity(intent, false)
                    }
                })
        }
    }

    override fun bindEvent() {
        // The adapter reports clicks by view id; ids other than the two buttons below are ignored.
        mWaitOrderAdapter = WaitOrderAdapter(object : AdapterListener<Order> {
            override fun callback(resId: Int, data: Order, position: Int) {
                when (resId) {
                    R.id.btnAgree -> {
                        // Only the onError path below hides the loading indicator; on success it
                        // stays up after control passes to present.agree.
                        showLoading("处理中")
                        createGroupAndJoin(data, object : ICallback<Long> {
                            override fun onSuccess(icData: Long) {
                                // icData is the group id from createGroupAndJoin, so the presenter
                                // gets an order that already has a chat group.
                                present.agree(data, icData)
                            }

                            override fun onError(msg: String) {
                                toast(msg)
                                hideLoading()
                            }
                        })
                    }
                    R.id.btnRefuse -> {
                        // The row position is passed along with the id and the order.
                        present.refuse(data.id, position, data)
                    }
                }
            }
        })

        requireView().findViewById<ListRecyclerView>(R.id.dataView).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = mWaitOrderAdapter
            // The list shows empty_view in its place when the adapter has no items.
            it.setEmptyView(requireView().findViewById<RelativeLayout>(R.id.empty_view))
            it.isNestedScrollingEnabled = false
        }

        refreshStyle(requireView().findViewById(R.id.refreshLayout), true, false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                    super.onRefresh(refreshLayout)
                    // Every refresh reloads both the doctor profile (avatar and online state) and
                    // the order list.
                    getInfoById()
                    present.queryPatientsForDoc("0")
                }
            })

        requireView().findViewById<DrawableTextView>(R.id.btnOrder)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Opens the order manager, passing 0 to newInstances.
                    start(DoctorOrderManagerFragment.newInstances(0))
                }
            })
        requireView().findViewById<TextView>(R.id.outline)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Clicking the outline view asks for status 1, and clicking the online view
                    // asks for status 0. updateOnline swaps the two views only after the server
                    // accepts.
                    updateOnline(1)
                }
            })
        requireView().findViewById<TextView>(R.id.online)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    updateOnline(0)
                }
            })

    }

    /**
     * Does nothing unless the stored login_type is "1". Visibility changes only when the server
     * reports success; for example, status 1 shows online and hides outline, and any other value
     * does the reverse. A failed request leaves the views as they were and shows a toast.
     */
    private fun updateOnline(onlineStatus: Int) {
        var userType = Config.SP.get("login_type", "") as String
        if (TextUtils.equals("1", userType)) {
            var arrayMap =
                ArrayMap<String, Any>()
            // The doctor id is the stored user_Id, the same key getInfoById reads.
            arrayMap.put("doctorId", Config.SP.get("user_Id", "") as String)
            arrayMap.put("online", onlineStatus)
            Client.observe(Client.dataApi.updateDoctor(arrayMap))
                .compose(bindToLifecycle())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        if (data.isSuccess) {
                            if (onlineStatus == 1) {
                                requireView().findViewById<TextView>(R.id.online)
                                    .visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.outline)
                                    .visibility = View.GONE
                            } else {
                                requireView().findViewById<TextView>(R.id.online)
                                    .visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.outline)
                                    .visibility = View.VISIBLE
                            }
                        }
                    }

                    override fun onFail(error: NetError) {
                        toast(error.message)
                    }
                })
        }
    }

    /**
     * 是否有新通知
     */
    fun showNotice(show: Boolean) {
        // Shown when show is true, otherwise removed from layout with GONE.
        requireView().findViewById<TextView>(R.id.noticeView)
            .visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun swipeBackEnable(): Boolean {
        return false
    }

    override fun rxBusEnable(): Boolean {
        return true
    }

    /**
     * Stops both the pull-to-refresh and the load-more animations.
     */
    fun finishRefresh() {
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
            ?.let { it.finishRefreshing() }
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
            ?.let { it.finishLoadmore() }
    }

    override fun initData() {
        present.loadData()
        // startRefresh fires the onRefresh listener, so the first screen load fetches the profile
        // and the orders.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
    }

    override fun contentViewId(): Int {
        return R.layout.doctor_main_fragment
    }


    override fun onDestroyView() {
        super.onDestroyView()
        JMessageClient.unRegisterEventReceiver(this)
    }


    /**
     * JMessage delivers CommandNotificationEvent here on the main thread after registration in
     * initView. The message is parsed as a JSON map, and its "type" field picks the action;
     * unknown or missing types do nothing.
     */
    fun onEventMainThread(event: CommandNotificationEvent) {
        val msg = event.msg
        var map = GsonUtils.toMap(msg)
        when (map["type"] as String?) {
            "clinicCreateOrder" -> {
                toast("待办事务已更新，请及时处理")
                requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
            }
            "clinicWithdrawOrder" -> {
                // The toast includes the patientName field taken from the same message map.
                toast("患者：${map["patientName"] as String?}已撤回咨询")
                requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
            }
            "showClient" -> {
                // A missing groupId becomes "", which skips opening the chat. A present value is
                // converted with toLong to match the Long extra used in agreeSuccess.
                var groupId = map["groupId"] as String? ?: ""
                if (!TextUtils.isEmpty(groupId)) {
                    var intent =
                        Intent(context, ClientActivity::class.java)
                            .putExtra("groupId", groupId.toLong())
                    startActivity(intent, false)
                }
            }
        }
    }

    /**
     * The same drawable is passed as both arguments of the avatar load options.
     */
    private val option = ILoader.Options(R.mipmap.my_headimg, R.mipmap.my_headimg)

    /**
     * Loads the profile by the stored user_Id. On success, it draws the avatar as a circle and
     * makes clicking it open DoctorMyFragment with this profile. It also saves invitationCode
     * under inviteCode and sets the online/outline views with the same rule as updateOnline.
     */
    private fun getInfoById() {
        val id = Config.SP.get("user_Id", "") as String
        Client.dataApi.getDoctorById(id)
            .compose(super.bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<DoctorInfoResult>() {
                override fun onSuccess(data: DoctorInfoResult) {
                    if (data.isSuccess) {
                        // A successful response with null data changes nothing on screen and saves
                        // nothing.
                        data.data?.let {
                            ILFactory.getLoader().loadCircle(it.doctorIcon ?: "",
                                requireView().findViewById(R.id.headView), option)
                            requireView().findViewById<ImageView>(R.id.headView)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View?) {
                                        start(DoctorMyFragment.newInstance(it))
                                    }
                                })
                            Config.SP.put("inviteCode", it.invitationCode ?: "")
                            // An online value of 1 shows the online view; any other value,
                            // including null, shows outline.
                            if (data.data?.online == 1) {
                                requireView().findViewById<TextView>(R.id.online)
                                    .visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.outline)
                                    .visibility = View.GONE
                            } else {
                                requireView().findViewById<TextView>(R.id.online)
                                    .visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.outline)
                                    .visibility = View.VISIBLE
                            }
                        }
                    }
                }

                override fun onFail(error: NetError) {
                    // A null error message is shown as an empty toast instead of failing.
                    toast(error.message ?: "")
                }
            })
    }

}
