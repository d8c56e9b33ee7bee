/*
 * Shows information grouped into tabs. initData requests the category labels, and on success
 * showLabel builds one tab title and one InformationListFragment per category, in the order
 * returned. A page-change listener keeps currentPage in step with the shown tab. The search box's
 * Enter handler uses currentPage to call load() on that tab's fragment, which can read the query
 * through getSearchKey.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dorvino.phone.R
import com.dorvino.phone.bean.ClassifyEmpty
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.ClassifyResult
import com.flyco.tablayout.SlidingTabLayout

class InformationFragment : CommonFragment() {

    companion object {
        /**
         * Stores mTitle under "pageTitle" and queryType under "queryType" in the fragment
         * arguments.
         */
        fun newInstances(mTitle: String, queryType: String): InformationFragment {
            val fragment = InformationFragment()
            val bundle: Bundle = Bundle()
            bundle.putString("pageTitle", mTitle)
            bundle.putString("queryType", queryType)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun contentViewId(): Int {
        return R.layout.information_fragment
    }

    /**
     * Stays null until showLabel runs after a successful label request. The search handler checks
     * for null before using it.
     */
    private var mViewPagerFragmentAdapter: ViewPagerFragmentAdapter? = null
    /**
     * Index of the shown tab. It starts at 0, the ViewPager's first page, and is updated by
     * onPageSelected.
     */
    private var currentPage = 0

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.pageTitle).text = "医药资讯"
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
    }

    override fun bindEvent() {
        requireView().findViewById<EditText>(R.id.searchBtn).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.action == KeyEvent.ACTION_DOWN) {
                try {
                    val fragment = if (mViewPagerFragmentAdapter == null) {
                        null
                    } else {
                        mViewPagerFragmentAdapter!!.getItem(currentPage)
                    }
                    // If there is no adapter yet, the fragment is null and the safe call skips
                    // load(). A tab that is not an InformationListFragment is skipped as well. Any
                    // exception from getItem or load is caught and printed.
                    if (fragment == null || fragment is InformationListFragment) {
                        (fragment as InformationListFragment?)?.load()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            false
        }
    }

    override fun initData() {
        queryLabelById()
    }

    fun getSearchKey(): String {
        // Returns the text exactly as typed, with no trimming. An empty box gives an empty string.
        return requireView().findViewById<EditText>(R.id.searchBtn).text.toString()
    }

    /**
     * 获取资讯分类标签
     */
    private fun queryLabelById() {
        // The loading indicator shown here is hidden in both onSuccess and onFail, so it closes
        // whatever the result.
        showLoading("加载中")
        Client
                .dataApi
                .getInformationType(Config.SP.get("location", "") as String)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<ClassifyResult>() {

                    override fun onSuccess(data: ClassifyResult) {
                        if (data.isSuccess) {
                            // Tabs are built only for a successful result. Otherwise the server
                            // message is shown and the tabs are not built.
                            showLabel(data.data)
                        } else {
                            toast(data.msg)
                        }
                        hideLoading()
                    }

                    override fun onFail(error: NetError) {
                        hideLoading()
                        toast(error.message ?: "")
                    }
                })

    }

    private fun showLabel(data: List<ClassifyEmpty>) {
        requireView().findViewById<SlidingTabLayout>(R.id.mTabLayout).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.mViewPager).visibility = View.VISIBLE
        val mTitles = mutableListOf<String>()
        val mFragments = mutableListOf<Fragment>()
        // Titles and fragments are added in the same loop, so index i of mTitles labels index i of
        // mFragments. An empty list gives an adapter with no pages.
        for (classify in data) {
            mTitles.add(classify.classifyName)
            mFragments.add(InformationListFragment.newInstances(classify.id))
        }
        // Old page views are removed before the new adapter replaces the previous one.
        requireView().findViewById<ViewPager>(R.id.mViewPager).removeAllViews()
        mViewPagerFragmentAdapter = ViewPagerFragmentAdapter(
                childFragmentManager,
                mFragments,
                mTitles
        )
        requireView().findViewById<ViewPager>(R.id.mViewPager).adapter = mViewPagerFragmentAdapter
        // The search box reloads the tab that shows.
        requireView().findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPage = position
            }
        })
        // Tabs are attached after the adapter is set on the ViewPager.
        requireView().findViewById<SlidingTabLayout>(R.id.mTabLayout).setViewPager(requireView().findViewById<ViewPager>(R.id.mViewPager))
    }

    override fun swipeBackEnable(): Boolean {
        return true
    }
}
