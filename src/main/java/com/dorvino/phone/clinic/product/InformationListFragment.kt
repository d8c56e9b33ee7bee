/*
 * Shows a refreshable list of information items filtered by a type passed in through the
 * arguments. The initial load, a RefreshEvent from the bus and load() all start the refresh
 * layout, whose listener runs queryData. queryData sends the parent's search keyword, the type and
 * the stored location to the API. On success it fills the adapter, on failure it shows a toast,
 * and either way it ends the refresh. Tapping an item opens its detail screen through the parent
 * fragment.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.rxbus.RxBus
import com.dorvino.phone.InformationResult
import com.dorvino.phone.R
import com.dorvino.phone.bean.Information
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.refreshStyle
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.common_list_refresh_view.*

class InformationListFragment : CommonFragment() {

    override fun contentViewId(): Int {
        return R.layout.common_list_refresh_view
    }

    // Must be assigned in initView before any refresh reaches queryData, because reading a
    // lateinit property before assignment throws.
    private lateinit var mAdapter: InformationAdapter
    private var type: String = ""

    companion object {

        /**
         * Stores the type under the "type" key, which initData reads back.
         */
        fun newInstances(type: String): InformationListFragment {
            return InformationListFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                }
            }
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        refreshStyle(refreshLayout, true, false)
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                queryData()
            }
        })
        mAdapter = InformationAdapter()
        dataView.layoutManager = LinearLayoutManager(context)
        dataView.adapter = mAdapter
        dataView.setEmptyView(empty_view)
        mAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Information> {
            // Opens the detail screen only when the parent is an MSupportFragment; otherwise the
            // tap does nothing.
            override fun onItemClick(item: Information, position: Int) {
                (parentFragment as? MSupportFragment)?.start(InformationDetailFragment.newInstances(item))
            }
        })
    }

    override fun bindEvent() {
        // The subscription is keyed by this fragment, so every RefreshEvent triggers a reload of
        // this list.
        BusProvider.getBus().subscribe(this, object : RxBus.Callback<RefreshEvent>() {
            override fun onEvent(refreshEvent: RefreshEvent) {
                refreshLayout.startRefresh()
            }
        })
    }

    override fun initData() {
        // A fragment created without arguments gets an empty type.
        type = arguments?.getString("type") ?: ""
        refreshLayout.startRefresh()
    }

    fun load() {
        refreshLayout.startRefresh()
    }

    private fun queryData() {
        // A null parent gives an empty keyword, but a parent of any other type makes this cast
        // throw.
        val keyword = (parentFragment as InformationFragment?)?.getSearchKey() ?: ""
        // The location is read from shared preferences with an empty default and cast to String.
        Client.dataApi.getInformationList(keyword, type, Config.SP["location", ""] as String)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<InformationResult>() {
                override fun onSuccess(data: InformationResult) {
                    // Safe calls are used because the callback may arrive after the view has gone.
                    refreshLayout?.finishRefreshing()
                    mAdapter.refresh(data.data)

                }

                override fun onFail(error: NetError) {
                    refreshLayout?.finishRefreshing()
                    // A null error message shows an empty toast.
                    toast(error.message ?: "")
                }

            })

    }
}
