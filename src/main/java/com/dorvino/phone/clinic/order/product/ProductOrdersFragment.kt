/*
 * Builds a six-tab order screen in which each tab is a ProductOrderListFragment created with the
 * tab's id as its type. A ViewPager pages the tabs and a tab strip shows their names.
 */
package com.dorvino.phone.clinic.order.product

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorvino.phone.R
import com.dorvino.phone.bean.TabEntity
import kotlinx.android.synthetic.main.common_tab_page_view.*

class ProductOrdersFragment : CommonFragment() {

  override fun contentViewId(): Int = R.layout.common_tab_page_view

  override fun initView(savedInstanceState: Bundle?) {
    // "-1" is the all-orders tab, which reloads on any RefreshEvent.
    val tabEntities= mutableListOf(TabEntity("-1", "全部"), TabEntity("0", "待付款"), TabEntity("1", "已付款"),
      TabEntity("2", "待收货"), TabEntity("3", "已收货"), TabEntity("4", "已评价"))
    val tabName = ArrayList<String>()
    val fragments = ArrayList<Fragment>()
    tabEntities.forEach {
      tabName.add(it.tabName)
      fragments.add(ProductOrderListFragment.newInstances(it.tabId))
    }
    mViewPager.removeAllViews()
    // childFragmentManager makes each list fragment a child of this one, so its startPage opens
    // pages in this fragment's parent.
    mViewPager.adapter = ViewPagerFragmentAdapter(childFragmentManager, fragments, tabName)
    mTabLayout.setViewPager(mViewPager)
  }

  override fun bindEvent() { }

  override fun initData() {}

}
