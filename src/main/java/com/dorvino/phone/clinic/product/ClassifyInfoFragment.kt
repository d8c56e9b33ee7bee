/*
 * Shows a searchable, tabbed product catalogue for one query type. initData fetches the categories
 * for that type and the stored location, and showLabel turns each category into a tab backed by
 * its own ClassifyProductFragment. currentPage is kept in step by both the tab and pager
 * listeners, so pressing Enter in the search box reloads only the visible tab's list. Each child
 * fragment reads the typed text back through getSearchKey when it queries.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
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
import com.dorvino.phone.clinic.order.product.CartFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.ClassifyResult
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener

class ClassifyInfoFragment : CommonFragment() {

    companion object {
        /**
         * Values go into the arguments bundle so they survive re-creation. initView reads
         * "pageTitle" and initData reads "queryType", and each falls back to an empty string when
         * absent.
         */
        fun newInstances(mTitle: String, queryType: String): ClassifyInfoFragment {
            val fragment = ClassifyInfoFragment()
            val bundle = Bundle();
            bundle.putString("pageTitle", mTitle);
            bundle.putString("queryType", queryType);
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Empty until initData runs. It then becomes the parentId of every child product fragment
     * built in showLabel.
     */
    private var queryType ="";
    /**
     * Null until the category list arrives, so an Enter press before then reaches nothing through
     * the safe call.
     */
    private var mViewPagerFragmentAdapter: ViewPagerFragmentAdapter? = null
    /**
     * Index of the visible tab, starting at zero, which matches the pager's first page.
     */
    private var currentPage = 0;

    override fun initView(savedInstanceState: Bundle?) {

        val pageTitle = arguments?.getString("pageTitle") ?: ""
        var titleView = requireView().findViewById<TextView>(R.id.pageTitle)
        titleView.text = pageTitle

        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                pop()
            }

        })
        requireView().findViewById<ImageView>(R.id.btnCart)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        start(CartFragment())
                    }

                })
        // Both tab taps and pager swipes write currentPage, so it matches the visible page
        // whichever way the user switches.
        requireView().findViewById<SlidingTabLayout>(R.id.mTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                currentPage = position
            }

            override fun onTabReselect(position: Int) {
            }

        })

        requireView().findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
            }

        })
    }

    override fun bindEvent() {
        // Pressing Enter in the search box reloads the product list of the current tab
        requireView().findViewById<EditText>(R.id.searchBtn).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the ACTION_DOWN half of Enter triggers a reload, so one key press does not
                // load twice on press and release.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event != null) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        try {
                            // The type check skips anything that is not a ClassifyProductFragment.
                            // The catch keeps an out-of-range index or adapter error from breaking
                            // key handling.
                            var fragment = mViewPagerFragmentAdapter?.getItem(currentPage)
                            if (fragment is ClassifyProductFragment?) {
                                fragment?.load()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // Enter itself.
                return false
            }

        })
    }

    override fun initData() {
        queryType = arguments?.getString("queryType") ?: ""
        queryLabelById()
    }

    private fun queryLabelById() {
        // The request carries the query type and the location from shared preferences, empty by
        // default. doOnSubscribe shows the loading message before it goes out, and both callbacks
        // hide it.
        Client.dataApi.getClassifyList(queryType, Config.SP.get("location", "") as String)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .doOnSubscribe {
                    showLoading("加载中")
                }
                .subscribe(object : XSubscriber<ClassifyResult>() {
                    override fun onSuccess(data: ClassifyResult) {
                        hideLoading()
                        // When XEmpty.check reports the list empty, showLabel is not called, so
                        // the tabs and pager are never made visible and a toast reports that no
                        // categories exist.
                        if (!Kits.XEmpty.check(data.data)) {
                            showLabel(data.data)
                        } else {
                            toast("尚未创建分类")
                        }
                    }

                    override fun onFail(error: NetError) {
                        hideLoading()
                        toast(error.message ?: "")
                    }
                })
    }

    /**
     * Returns the current search text, or an empty string if the lookup throws, for example when
     * requireView is called with no view yet.
     */
    fun getSearchKey(): String {
        var strKey = ""
        try {
            var searchBtn = requireView().findViewById<EditText>(R.id.searchBtn)
            strKey = searchBtn?.text.toString()
        } catch (e: Exception) {

        }
        return strKey
    }

    /**
     * Titles and fragments are built in the same order, so page i maps to data[i]. For example,
     * categories A (id 7) and B (id 9) with queryType "x" give tabs A, B and fragments (x, 7), (x,
     * 9). childFragmentManager makes this fragment their parent.
     */
    private fun showLabel(data: List<ClassifyEmpty>) {
        requireView().findViewById<SlidingTabLayout>(R.id.mTabLayout).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.mViewPager).visibility = View.VISIBLE

        val mTitles = ArrayList<String>()
        val mFragmentList = ArrayList<Fragment>()

        data.forEach {
            mTitles.add(it.classifyName)
            mFragmentList.add(ClassifyProductFragment.newInstances(queryType, it.id))
        }
        mViewPagerFragmentAdapter = ViewPagerFragmentAdapter(childFragmentManager, mFragmentList, mTitles)

        requireView().findViewById<ViewPager>(R.id.mViewPager).removeAllViews()
        requireView().findViewById<ViewPager>(R.id.mViewPager).adapter = mViewPagerFragmentAdapter
        // The tab strip is bound only after the adapter is set, since the tabs take their titles
        // from it.
        requireView().findViewById<SlidingTabLayout>(R.id.mTabLayout).setViewPager(requireView().findViewById<ViewPager>(R.id.mViewPager))
    }


    override fun contentViewId(): Int {
        return R.layout.classify_info_fragment
    }

    override fun swipeBackEnable(): Boolean {
        return true
    }
}
