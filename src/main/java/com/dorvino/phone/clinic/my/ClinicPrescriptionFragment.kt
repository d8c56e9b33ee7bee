/*
 * Shows the user's prescriptions as a paged list with pull-to-refresh and load-more. The page
 * field is shared state: the refresh listener resets it to 1 and the load-more listener increments
 * it. queryData requests that page, ten rows at a time, for the stored user id. Its callback uses
 * the page to choose between replacing and appending the adapter's rows, and uses the size of the
 * returned batch to decide whether more can be loaded. initView must run before initData, so that
 * the adapter and listener exist when the first refresh fires.
 */
package com.dorvino.phone.clinic.my

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvino.phone.R
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.OrdersResult
import com.dorvino.phone.tools.refreshStyle
import com.dorvino.phone.widget.ListRecyclerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class ClinicPrescriptionFragment : CommonFragment() {
    /**
     * The current page, starting at 1. The callbacks read it only after the reply arrives, so they
     * act on whatever value it holds at that moment.
     */
    private var page = 1
    override fun contentViewId(): Int {
        return R.layout.common_list_refresh_fragment;
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        view!!.findViewById<TextView>(R.id.pageTitle).also {
            it.text = "我的处方"
        }
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).refreshStyle(true, false)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                    super.onRefresh(refreshLayout)
                    page = 1
                    queryData()
                }

                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                    super.onLoadMore(refreshLayout)
                    page += 1
                    queryData()
                }
            })
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setBackgroundResource(R.color.baseBackground)
        mPrescientAdapter = PrescientAdapter()
        view!!.findViewById<ListRecyclerView>(R.id.dataView).also {
            it.setEmptyView(view!!.findViewById(R.id.empty_view))
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = mPrescientAdapter
        }
    }

    override fun initData() {
        // startRefresh fires the onRefresh listener set in initView, which resets page to 1 and
        // loads the first batch.
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
    }

    /**
     * This is assigned in initView. queryData's callback dereferences it, so a reply arriving
     * before initView would throw.
     */
    private lateinit var mPrescientAdapter: PrescientAdapter

    override fun bindEvent() {


    }

    private fun queryData() {
        val userId = Config.SP.get("user_Id", "") as String
        // The second argument is the page size, 10. The autoLoad test below compares against the
        // same number, so the two must change together.
        Client.dataApi.queryClinicPrescription(page, 10, userId)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<OrdersResult>() {
                override fun onSuccess(data: OrdersResult) {
                    // A page of 1 means this reply answers a refresh, so the list is replaced. Any
                    // higher page answers a load-more, so the rows are appended.
                    if (page == 1) {
                        mPrescientAdapter.refresh(data.patients)
                        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
                            .finishRefreshing()
                    } else {
                        mPrescientAdapter.append(data.patients)
                        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
                            .finishLoadmore()
                    }
                    if (data.isSuccess) {
                        // A full batch suggests more rows exist: 10 patients keeps load-more
                        // enabled, while 7 disables it, so the list stops asking after a short
                        // page. This is updated only when isSuccess holds, although the rows above
                        // are applied regardless of that flag.
                        val autoLoad = data.patients.size >= 10
                        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
                            .setAutoLoadMore(autoLoad)
                        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
                            .setEnableLoadmore(autoLoad)
                    }
                }

                override fun onFail(error: NetError) {
                    toast(error.message)
                    // A failure can come from either a refresh or a load-more, so both indicators
                    // are finished; a failed load-more asks for the same page next time.
                    if (page > 1) page -= 1
                    view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
                        .finishRefreshing()
                    view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
                        .finishLoadmore()
                }
            })

    }
}
