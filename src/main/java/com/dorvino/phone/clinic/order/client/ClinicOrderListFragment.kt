/*
 * Shows one filtered list of clinic orders and routes row actions. The orderType and patientsType
 * filters come from the arguments set by newInstances. initData reads them and starts a pull
 * refresh, whose onRefresh asks the presenter for orders. Row buttons and row taps call the
 * presenter to withdraw, open the chat activity, or start the pay, evaluate or detail screen on
 * the parent fragment with detailRequest. A RESULT_OK return carrying data, or a RefreshEvent on
 * the bus, refreshes the list again.
 */
package com.dorvino.phone.clinic.order.client

import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.rxbus.RxBus
import com.dorvino.phone.R
import com.dorvino.phone.base.AdapterListener
import com.dorvino.phone.base.BaseFragment
import com.dorvino.phone.bean.Order
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.clinic.pay.ClinicPayFragment
import com.dorvino.phone.im.ClientActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

import kotlinx.android.synthetic.main.clinic_order_list_fragment.*

class ClinicOrderListFragment : BaseFragment<ClinicOrderListPresent>() {

    lateinit var mOrderAdapter: ClinicOrderAdapter
    // Both filters stay "" until initData reads the arguments, and they are passed unchanged to
    // queryOrders.
    private var orderType = ""
    private var patientsType = ""
    // The single request code shared by the pay, evaluate and detail screens, so any of them
    // returning RESULT_OK triggers a refresh.
    private var detailRequest = 1

    override fun contentViewId(): Int {
        return R.layout.clinic_order_list_fragment
    }

    override fun rxBusEnable(): Boolean {
        return true
    }

    override fun buildPresent(): ClinicOrderListPresent? {
        return ClinicOrderListPresent()
    }

    override fun initView(savedInstanceState: Bundle?) {
        dataView.layoutManager = LinearLayoutManager(context)
        mOrderAdapter = ClinicOrderAdapter(object : AdapterListener<Order> {
            override fun callback(resId: Int, data: Order, position: Int) {
                when (resId) {
                    R.id.btnWithdraw -> {
                        // Passes the id, the position and the order itself so the presenter can
                        // act on that row.
                        present.withdraw(data.id, position, data)
                    }
                    R.id.btnContact -> {
                        val intent = Intent(context, ClientActivity::class.java)
                            .putExtra("groupId", data.groupId)
                        startActivity(intent, false)
                    }
                    // Started from the parent fragment, so when parentFragment is null or not an
                    // MSupportFragment, the safe cast yields null and nothing opens.
                    R.id.btnPay -> {
                        (parentFragment as MSupportFragment?)?.startForResult(
                            ClinicPayFragment.newInstances(
                                data
                            ), detailRequest
                        )
                    }
                    R.id.btnEvaluate -> {
                        (parentFragment as MSupportFragment?)?.startForResult(
                            EvaluateEditorFragment.newInstances(
                                data
                            ), detailRequest
                        )
                    }
                    else -> {
                    }
                }

            }
        })
        dataView.adapter = mOrderAdapter
        mOrderAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Order> {
            override fun onItemClick(item: Order, position: Int) {
                (parentFragment as MSupportFragment?)?.startForResult(
                    OrderDetailFragment.newInstances(
                        item
                    ), detailRequest
                )
            }
        })
        dataView.setEmptyView(empty_view)
        refreshStyle(refreshLayout, true, false);
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // present is null-checked here, unlike in the button callback, which calls it
                // directly.
                present?.queryOrders(orderType, patientsType)
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // Load-more only closes its indicator at once, so the list has no paging.
                refreshLayout?.finishLoadmore()
            }
        })
    }


    override fun bindEvent() {
        BusProvider.getBus().subscribe(this,
            object : RxBus.Callback<RefreshEvent>() {
                override fun onEvent(event: RefreshEvent) {
                    // Posted to uiHandler so startRefresh runs on the handler's thread rather than
                    // the bus callback's.
                    uiHandler.post {
                        refreshLayout.startRefresh();
                    }
                }
            })
    }

    override fun initData() {
        arguments?.let {
            // getString with a "" default returns "" for a missing key, so the non-null assertion
            // holds whenever arguments exist.
            orderType = arguments?.getString("orderType", "")!!
            patientsType = arguments?.getString("patientsType", "")!!
        }
        // Without arguments, both filters stay "" and the first query is still made.
        refreshLayout.startRefresh();
    }

    fun finishRefresh() {
        // Every call on refreshLayout is null-safe, so this does nothing to it if the view is
        // already gone.
        hideLoading()
        refreshLayout?.finishRefreshing()
        refreshLayout?.finishLoadmore();
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Refreshes only when all three conditions hold. A RESULT_OK return without a bundle
        // leaves the list as it is.
        if (requestCode == detailRequest && resultCode == Activity.RESULT_OK && data != null) {
            refreshLayout?.startRefresh();
        }
    }

    companion object {
        /**
         * Stores type under "orderType", which is the key that initData reads back.
         */
        fun newInstances(type: String, patientsType: String): ClinicOrderListFragment {
            val fragment = ClinicOrderListFragment()
            val bundle = Bundle()
            bundle.putString("patientsType", patientsType)
            bundle.putString("orderType", type)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
