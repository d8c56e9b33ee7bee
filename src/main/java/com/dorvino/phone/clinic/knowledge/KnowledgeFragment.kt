/*
 * Shows a searchable, paged list of knowledge items under an advertising banner, and hands all
 * network work to KnowledgePresent through bindPresent. The refresh layout starts every query: a
 * pull-down or the Enter key resets the page to 1, and a pull-up advances it. The presenter
 * answers through showData or finishLoad. Both read the shared page counter to decide whether to
 * replace or append rows and which indicator to close.
 */
package com.dorvino.phone.clinic.knowledge

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import com.dorvino.phone.R
import com.dorvino.phone.base.BaseFragment
import com.dorvino.phone.bean.Knowledge
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.clinic.knowledge.present.KnowledgePresent
import com.dorvino.phone.config.Config
import com.dorvino.phone.widget.ListRecyclerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zhouwei.mzbanner.MZBannerView

class KnowledgeFragment : BaseFragment<KnowledgePresent>() {
    private var mBannerView: MZBannerView<String>? = null
    private var mKnowledgeAdapter: KnowledgeAdapter? = null
    /**
     * Page index sent to the presenter as the query's index. It is set before each query and read
     * again in showData and finishLoad when the answer arrives.
     */
    private var page = 1
    override fun buildPresent(): KnowledgePresent {
        return KnowledgePresent()
    }

    override fun contentViewId(): Int {
        return R.layout.knowledge_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        mBannerView = view?.findViewById(R.id.mBannerView)
        refreshStyle(requireView().findViewById(R.id.refreshLayout), enableHeader = true, enableFooter = true)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Resetting to 1 makes showData replace the adapter contents and close the
                // pull-down indicator.
                page = 1
                Kits.XKeyboard.hideKeyboard(requireView().findViewById(R.id.searchBtn))
                // The current search box text is sent, so a refresh re-runs the active search, and
                // an empty box sends an empty key.
                bindPresent { queryKnowledge(requireView().findViewById<EditText>(R.id.searchBtn).text.toString(), page) }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // Advanced before the request so the query asks for the next page, e.g. from 1 to
                // 2 once the first page has arrived.
                page++
                Kits.XKeyboard.hideKeyboard(requireView().findViewById(R.id.searchBtn))
                bindPresent { queryKnowledge(view!!.findViewById<EditText>(R.id.searchBtn).text.toString(), page) }
            }
        })
        requireView().findViewById<ListRecyclerView>(R.id.dataView).setEmptyView(requireView().findViewById(R.id.empty_view))
        mKnowledgeAdapter = KnowledgeAdapter()
        requireView().findViewById<ListRecyclerView>(R.id.dataView).adapter = mKnowledgeAdapter
        mKnowledgeAdapter?.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Knowledge> {
            // Opens the detail screen on the parent fragment's stack. Nothing happens if the
            // parent is not an MSupportFragment, and a null item number becomes an empty string.
            override fun onItemClick(item: Knowledge, position: Int) {
                (parentFragment as? MSupportFragment)?.start(KnowledgeDetailFragment.newInstance(item.no ?: ""))
            }

        })
        requireView().findViewById<EditText>(R.id.searchBtn).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only the key release starts the refresh, so one Enter press starts one
                    // refresh rather than two.
                    if (event.action == KeyEvent.ACTION_UP) {
                        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it as usual.
                return false
            }

        })
    }

    override fun bindEvent() {
    }

    override fun initData() {
        // The banner request runs alongside the first list load, and the presenter calls
        // bannerConfig when the ad arrives.
        bindPresent { loadAd() }
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
    }

    fun bannerConfig() {
        // With no ad images, a single empty entry is passed so the banner still has one page to
        // show.
        val images = if (Config.AD.bannerData.isEmpty()) mutableListOf("") else Config.AD.bannerData
        mBannerView?.setPages(images) { HomeBannerHolder() }
        mBannerView?.setIndicatorVisible(false)
        mBannerView?.setDuration(4000)
        mBannerView?.start()
    }

    fun showData(result: List<Knowledge>, enable: Boolean) {
        // page decides which indicator to close: 1 ends the pull-down, and anything higher ends
        // the load-more.
        if (page == 1) {
            mKnowledgeAdapter?.refresh(result)
            requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishRefreshing()
        } else {
            mKnowledgeAdapter?.append(result)
            requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishLoadmore()
        }
        // enable comes from the presenter and is true when the page was full, which keeps pull-up
        // and automatic loading at the bottom on; false turns both off.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableLoadmore(enable)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setAutoLoadMore(enable)
    }

    fun finishLoad() {
        // The caller doesn't say which request failed, so both indicators are closed; a failed
        // load-more asks for the same page next time.
        if (page > 1) page--
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishRefreshing()
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishLoadmore()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // The banner scrolls only while the fragment is visible: it is paused here and restarted
        // in onSupportVisible.
        mBannerView?.pause()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        mBannerView?.start()
    }
}
