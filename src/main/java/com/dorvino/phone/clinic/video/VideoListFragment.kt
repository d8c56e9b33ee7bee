/*
 * Shows a two-column grid of video series for one query type, loaded ten at a time with
 * pull-to-refresh and load-more. newInstances stores the query type in the arguments, and initData
 * reads it back before starting a refresh. Both refresh listeners set page first and then call
 * queryData, which requests that page. On success, page 1 replaces the adapter's items and later
 * pages are appended. Tapping an item opens the detail screen through the parent fragment.
 */
package com.dorvino.phone.clinic.video

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.dorvino.phone.R
import com.dorvino.phone.bean.ClassVideoResult
import com.dorvino.phone.bean.VideoSeries
import com.dorvino.phone.clinic.home.HomeVideoAdapter
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.refreshStyle
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.common_list_refresh_view.*

class VideoListFragment : CommonFragment() {

    companion object {
        /**
         * The "queryType" key must match the one initData reads; a missing argument leaves the
         * query type empty.
         */
        fun newInstances(queryType: String): VideoListFragment {
            val fragment = VideoListFragment()
            val b = Bundle()
            b.putString("queryType", queryType)
            fragment.arguments = b
            return fragment
        }
    }

    override fun contentViewId(): Int {
        return R.layout.common_list_refresh_view
    }

    // One-based page index shared by both listeners and queryData; onFail steps it back after a
    // failed load-more.
    private var page = 1
    private var queryType = ""
    private lateinit var mAdapter: HomeVideoAdapter

    override fun initView(savedInstanceState: Bundle?) {
        refreshLayout.refreshStyle(true, true)
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // Incremented before the request, so after pages 1 and 2 have loaded, a load-more
                // asks for page 3.
                page++
                queryData()
            }

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Resetting to 1 makes onSuccess replace the list rather than append to it.
                page = 1
                queryData()
            }
        })
        mAdapter = HomeVideoAdapter()
        dataView.layoutManager = GridLayoutManager(context, 2)
        dataView.adapter = mAdapter
        dataView.setEmptyView(empty_view)
        mAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<VideoSeries> {
            // The detail screen opens only when the parent is an MSupportFragment; otherwise the
            // tap does nothing.
            override fun onItemClick(item: VideoSeries, position: Int) {
                (parentFragment as? MSupportFragment)?.start(VideoDetailFragment.newInstances(item.id))
            }

        })
    }

    override fun initData() {
        queryType = arguments?.getString("queryType") ?: ""
        // queryType must be set before this, because startRefresh leads to onRefresh, which makes
        // the first request.
        refreshLayout.startRefresh()
    }

    override fun bindEvent() {
    }

    private fun queryData() {
        // The page size of 10 sent here must match the full-page check in onSuccess, and the
        // stored location defaults to an empty string.
        Client.dataApi.getVideoByClassifyId(page, 10, queryType, Config.SP["location", ""] as String)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : XSubscriber<ClassVideoResult>() {
                    override fun onSuccess(data: ClassVideoResult) {
                        if (page == 1) {
                            refreshLayout.finishRefreshing()
                            mAdapter.refresh(data.data)
                        } else {
                            mAdapter.append(data.data)
                            refreshLayout.finishLoadmore()
                        }
                        // Load-more settings change only when the result reports success. For
                        // example, 7 items turn load-more off and 10 leave it on.
                        if (data.isSuccess) {
                            // a full page of 10 means there may be more to load
                            val loadMore = data.data.size >= 10
                            refreshLayout.setAutoLoadMore(loadMore)
                            refreshLayout.setEnableLoadmore(loadMore)
                        }
                    }

                    // Both indicators are finished because the code does not track whether a
                    // refresh or a load-more was pending; a failed load-more asks for the same
                    // page next time.
                    override fun onFail(error: NetError) {
                        if (page > 1) page--
                        refreshLayout.finishRefreshing()
                        refreshLayout.finishLoadmore()
                        toast(error.message ?: "")
                    }
                })
    }
}
