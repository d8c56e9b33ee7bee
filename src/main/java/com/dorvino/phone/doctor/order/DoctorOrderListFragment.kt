/*
 * One tab of the doctor's order list: it asks the server for the doctor's consultation orders of
 * one orderType and shows them in a pull-to-refresh list. Every load goes through the refresh
 * layout. initData and any RefreshEvent call startRefresh, the refresh listener calls queryOrders,
 * and both outcomes of the request end the refresh animation. Tapping an order under consultation
 * opens its chat.
 */
package com.dorvino.phone.doctor.order

import android.content.Intent
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.text.TextUtils
import android.widget.RelativeLayout
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.rxbus.RxBus
import com.dorvino.phone.R
import com.dorvino.phone.bean.Order
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.im.ClientActivity
import com.dorvino.phone.response.OrdersResult
import com.dorvino.phone.tools.refreshStyle
import com.dorvino.phone.widget.ListRecyclerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * 医生订单的一页：某一状态（orderType，"" 为全部）的问诊订单。
 */
class DoctorOrderListFragment : CommonFragment() {

    private val mOrderAdapter = DoctorOrderAdapter()
    /**
     * Read from the arguments in initData before the first refresh; "" asks for all orders.
     */
    private var orderType = ""

    override fun contentViewId(): Int = R.layout.clinic_order_list_fragment

    override fun initView(savedInstanceState: Bundle?) {
        val dataView = requireView().findViewById<ListRecyclerView>(R.id.dataView)
        dataView.layoutManager = LinearLayoutManager(context)
        dataView.adapter = mOrderAdapter
        dataView.setEmptyView(requireView().findViewById<RelativeLayout>(R.id.empty_view))
        // Only an order under consultation ("1") has a chat to open.
        mOrderAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Order> {
            override fun onItemClick(item: Order, position: Int) {
                if (TextUtils.equals("1", item.orderType)) {
                    val intent = Intent(context, ClientActivity::class.java)
                        .putExtra("groupId", item.groupId)
                    startActivity(intent, false)
                }
            }
        })
        val refreshLayout = requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
        // Only pull-down refresh is on, and the footer is off; each load fetches the whole list in
        // one request with no paging.
        refreshLayout.refreshStyle(true, false)
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Every refresh, whether pulled by hand or started in code, reloads through
                // queryOrders.
                queryOrders()
            }
        })
    }

    override fun bindEvent() {
        // A consultation ended in its chat (ClientActivity posts a RefreshEvent): the list reloads.
        BusProvider.getBus().subscribe(this, object : RxBus.Callback<RefreshEvent>() {
            override fun onEvent(event: RefreshEvent) {
                // The event can arrive after the view is destroyed, so the lookup tolerates a null
                // view.
                view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.startRefresh()
            }
        })
    }

    override fun initData() {
        // A missing argument falls back to "", the all-orders filter.
        orderType = arguments?.getString("orderType", "") ?: ""
        // startRefresh fires the refresh listener, so the first load also shows the refresh
        // animation.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
    }

    private fun queryOrders() {
        val params = ArrayMap<String, Any>().apply {
            // doctorId is the user id saved in Config.SP, or "" if none was saved.
            put("doctorId", Config.SP.get("user_Id", "") as String)
            put("orderType", orderType)
        }
        // bindToLifecycle drops the answer once the fragment's lifecycle has ended.
        Client.observe(Client.dataApi.getPatientsForDoc(params))
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<OrdersResult>() {
                override fun onSuccess(data: OrdersResult) {
                    finishRefresh()
                    // A success replaces the whole list with patients; a refusal keeps the old
                    // rows and shows the server's message.
                    if (data.isSuccess) mOrderAdapter.refresh(data.patients)
                    else toast(data.msg)
                }

                override fun onFail(error: NetError) {
                    finishRefresh()
                    toast(error.message ?: "")
                }
            })
    }

    /**
     * Does nothing when the answer comes after the view is gone.
     */
    private fun finishRefresh() {
        view?.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
    }

    companion object {
        /**
         * Stores orderType under "orderType"; DoctorOrderManagerFragment creates one instance per
         * tab.
         */
        fun newInstances(orderType: String): DoctorOrderListFragment {
            val fragment = DoctorOrderListFragment()
            val bundle = Bundle()
            bundle.putString("orderType", orderType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
