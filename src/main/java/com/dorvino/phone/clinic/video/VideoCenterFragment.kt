/*
 * Builds a course screen with a rotating banner at the top and a tab strip whose pages are
 * per-category video lists. initView finds the banner and sets up the title and the back button.
 * initData fills and starts the banner, then requests the category list. A successful result goes
 * to showLabel, which creates one VideoListFragment and one tab title per category. The banner
 * runs only while the page is visible, driven by the support visibility callbacks.
 */
package com.dorvino.phone.clinic.video

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorvino.phone.R
import com.dorvino.phone.bean.ClassifyEmpty
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.ClassifyResult
import com.zhouwei.mzbanner.MZBannerView
import kotlinx.android.synthetic.main.video_center_fragment.*

class VideoCenterFragment : CommonFragment() {

    // This is null if the root view is not available yet, and every banner call goes through ?. so
    // it is skipped in that case.
    private var mBannerView: MZBannerView<String>? = null

    override fun initView(savedInstanceState: Bundle?) {
        mBannerView = view?.findViewById(R.id.mBannerView)
        pageTitle.text = "学术课程"
        btnBack.setOnClickListener { pop() }
    }

    override fun initData() {
        // With no banner data, a one-entry list is used so the banner still has a single page to
        // show.
        val data = if (Config.AD.bannerData.isEmpty()) mutableListOf("") else Config.AD.bannerData
        mBannerView?.let {
            it.setPages(data) {
                return@setPages HomeBannerHolder()
            }
            it.setDuration(4_000)
        }
        mBannerView?.start()
        queryLabelById()
    }

    private fun queryLabelById() {
        showLoading("加载中")
        // bindToLifecycle ties the request to the fragment's lifecycle and applySchedulers sets
        // its threads. The location stored in Config.SP is sent as the query value.
        Client.dataApi
            .getVideoClassifyList(Config.SP.get("location", "") as String)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<ClassifyResult>() {
                override fun onSuccess(data: ClassifyResult) {
                    hideLoading()
                    // Both the success and failure paths hide the loading view first. A successful
                    // but empty list only shows a toast and leaves the existing tabs unchanged.
                    if (data.isSuccess) {
                        if (Kits.XEmpty.check(data.data)) {
                            toast("暂无分类数据")
                        } else {
                            showLabel(data.data)
                        }
                    } else {
                        toast(data.msg)
                    }
                }

                override fun onFail(error: NetError) {
                    hideLoading()
                    toast(error.message ?: "")
                }
            })
    }

    private fun showLabel(data: List<ClassifyEmpty>) {
        val titles = mutableListOf<String>()
        val pages = mutableListOf<Fragment>()
        data.forEach {
            titles.add(it.classifyName)
            pages.add(VideoListFragment.newInstances(it.id))
        }
        // titles and pages are filled in step, so tab i shows category i. Old page views are
        // removed before the new adapter is set, and the tab strip is bound afterwards so that it
        // reads the new adapter.
        mViewPager.removeAllViews()
        mViewPager.adapter = ViewPagerFragmentAdapter(childFragmentManager, pages, titles)
        mTabLayout.setViewPager(mViewPager)
    }

    override fun bindEvent() {
    }

    override fun contentViewId(): Int {
        return R.layout.video_center_fragment
    }

    override fun swipeBackEnable(): Boolean {
        return true
    }

    /**
     * The banner pauses while the page is hidden and restarts when it is visible again.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mBannerView?.pause()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        mBannerView?.start()
    }
}
