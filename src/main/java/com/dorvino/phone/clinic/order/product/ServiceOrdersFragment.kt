/*
 * Builds a five-tab pager of product order lists, one ProductOrderListFragment per TabEntity, each
 * created from that tab's id. The tab titles are shown in a SlidingTabLayout.
 */
package com.dorvino.phone.clinic.order.product

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dorvino.phone.R
import com.dorvino.phone.bean.TabEntity
import com.flyco.tablayout.SlidingTabLayout

class ServiceOrdersFragment : CommonFragment() {
    override fun initView(savedInstanceState: Bundle?) {
        val entities = mutableListOf(TabEntity("-2", "全部"),
                TabEntity("5", "申请中"),
                TabEntity("6", "退款成功"),
                TabEntity("7", "退款取消"),
                TabEntity("8", "已拒绝"))

        val tabNames = ArrayList<String>()
        val fragments = ArrayList<Fragment>()
        entities.forEach {
            tabNames.add(it.tabName)
            // Names and fragments stay index-aligned because both lists are filled in the same
            // pass. The id string, such as "5", is passed unchanged to the list fragment.
            fragments.add(ProductOrderListFragment.newInstances(it.tabId))
        }

        view!!.findViewById<ViewPager>(R.id.mViewPager).removeAllViews()
        view!!.findViewById<ViewPager>(R.id.mViewPager).adapter = ViewPagerFragmentAdapter(childFragmentManager, fragments, tabNames)
        // The tab layout is bound after the adapter is set, so it reads its titles from an adapter
        // that already exists.
        view!!.findViewById<SlidingTabLayout>(R.id.mTabLayout).setViewPager(view!!.findViewById(R.id.mViewPager))

    }

    override fun bindEvent() {
    }

    override fun initData() {
    }

    override fun contentViewId(): Int = R.layout.common_tab_page_view

}
