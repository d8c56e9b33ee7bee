/*
 * Builds the order management screen for one consultation type as six list pages in a ViewPager
 * under a tab strip. The type comes from the arguments written by newInstance and picks the page
 * title: "0" and "1" have titles, any other value leaves it empty. Tabs and pages are kept in step
 * both ways: picking a tab moves the pager, and swiping the pager moves the selected tab.
 */
package com.dorvino.phone.clinic.order.client

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dorvino.phone.R
import com.dorvino.phone.bean.TabEntity
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

class ClinicOrderManagerFragment : CommonFragment() {
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
    }

    override fun initData() {}

    override fun bindEvent() {
        // An absent argument and an empty string are treated the same, and either one closes the
        // screen with pop.
        val type = arguments?.getString("type", "") ?: ""
        if (TextUtils.isEmpty(type)) pop()
        requireView().findViewById<TextView>(R.id.pageTitle).setText(
            when (type) {
                "0" -> "舌方问诊"
                "1" -> "经方问诊"
                else -> ""
            }
        )

        // The order of these titles fixes the order filter of each page, so they can't be
        // reordered without changing which orders each tab shows.
        val mTitles = arrayListOf("全部", "待接单", "咨询中", "已完成", "已评价", "已取消")
        val fragments = ArrayList<Fragment>()
        val entities = ArrayList<CustomTabEntity>()
        // The first tab shows all orders; the others filter by order type (tab index - 1)
        mTitles.forEachIndexed { ind, title ->
            if (ind == 0) fragments.add(ClinicOrderListFragment.newInstances("", type))
            else fragments.add(ClinicOrderListFragment.newInstances((ind - 1).toString(), type))
            // Entities are added in the same loop as the fragments, so tab i always matches page
            // i.
            entities.add(TabEntity(title))
        }
        // childFragmentManager makes the pages children of this fragment, so they are managed
        // along with it.
        requireView().findViewById<ViewPager>(R.id.mViewPager)
            .adapter = ViewPagerFragmentAdapter(childFragmentManager, fragments, mTitles)
        // Keeps one page on each side of the current one alive, so moving to a neighbouring tab
        // doesn't rebuild its list.
        requireView().findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = 1
        requireView().findViewById<CommonTabLayout>(R.id.mSTabLayout).setTabData(entities)
        requireView().findViewById<CommonTabLayout>(R.id.mSTabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Moves the pager when a tab is picked; reselecting a tab does nothing.
                    requireView().findViewById<ViewPager>(R.id.mViewPager).currentItem = position
                }

                override fun onTabReselect(position: Int) {
                }
            })
        requireView().findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Moves the tab strip when the user swipes between pages.
                    requireView().findViewById<CommonTabLayout>(R.id.mSTabLayout)
                        .currentTab = position
                }
            }
        )
    }

    override fun contentViewId(): Int {
        return R.layout.clinic_order_manager_fragment
    }

    override fun swipeBackEnable(): Boolean {
        return true
    }

    companion object {
        /**
         * Stores the consultation type under "type", which bindEvent reads to build the screen.
         */
        fun newInstance(type: String): ClinicOrderManagerFragment {
            val fragment = ClinicOrderManagerFragment()
            val args = Bundle()
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
