/*
 * Shows the signed-in user's course series in a pull-to-refresh list. Opening the screen starts a
 * refresh, and the refresh listener calls queryData. queryData fetches the courses for the stored
 * user id, hands them to MyClassAdapter and then ends the refresh on both success and failure.
 * Tapping a row pushes VideoDetailFragment for that series' id.
 */
package com.dorvino.phone.clinic.my

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvino.phone.R
import com.dorvino.phone.bean.MyClassResult
import com.dorvino.phone.bean.VideoSeries
import com.dorvino.phone.clinic.video.VideoDetailFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.refreshStyle
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.my_calss_fragment.*

/**
 * 我的课程
 */
class MyClassFragment : CommonFragment() {
    // Assigned in initView and used in queryData's callbacks, so a refresh that fired before
    // initView would throw UninitializedPropertyAccessException.
    private lateinit var mAdapter: MyClassAdapter

    override fun contentViewId() = R.layout.my_calss_fragment

    override fun swipeBackEnable() = true

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { pop() }
        pageTitle.text = "我的课程"
        refreshLayout.refreshStyle(true, false)
        // This listener is the only caller of queryData, so the first load from initData and every
        // pull gesture both take this path.
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                queryData()
            }
        })
        dataView.setEmptyView(empty_view)
        dataView.layoutManager = LinearLayoutManager(context)
        mAdapter = MyClassAdapter()
        dataView.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<VideoSeries> {
            override fun onItemClick(item: VideoSeries, position: Int) {
                start(VideoDetailFragment.newInstances(item.id))
            }
        })
    }

    override fun initData() {
        // Starts the refresh through the layout instead of calling queryData directly, so the
        // indicator shows and the listener does the loading.
        refreshLayout.startRefresh()
    }

    override fun bindEvent() {

    }

    private fun queryData() {
        // The stored value is cast to String, so a non-String entry under "user_Id" throws
        // ClassCastException; when the key is absent, the default is sent as the id.
        val userId = Config.SP["user_Id", ""] as String
        // bindToLifecycle ties the request to the fragment's lifecycle, the call runs on a new
        // thread, and results return on the main thread because both callbacks touch views.
        Client.dataApi.getUserCurriculum(userId)
                .compose(bindToLifecycle<MyClassResult>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : XSubscriber<MyClassResult>() {
                    override fun onSuccess(data: MyClassResult) {
                        mAdapter.refresh(data.data)
                        // Ending the refresh in both callbacks keeps the indicator from spinning
                        // after either outcome.
                        refreshLayout.finishRefreshing()
                    }

                    override fun onFail(error: NetError) {
                        // A null message becomes an empty toast instead of failing.
                        toast(error.message ?: "")
                        refreshLayout.finishRefreshing()
                    }
                })

    }

}
