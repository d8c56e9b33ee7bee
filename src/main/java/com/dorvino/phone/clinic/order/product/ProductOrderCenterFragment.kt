/*
 * Hosts the order centre screen: a two-page pager holding the product-order list and the
 * after-sales list, switched by a segment tab bar. All wiring happens in bindEvent, which fills
 * the pager and tabs from one title array and keeps tab and page selection in step in both
 * directions. initView and initData are empty.
 */
package com.dorvino.phone.clinic.order.product

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dorvino.phone.R
import com.dorvino.phone.widget.NoSlideViewPager
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener

class ProductOrderCenterFragment : CommonFragment() {

    override fun contentViewId(): Int {
        return R.layout.product_order_center_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.pageTitle).text = "订单中心"

        // Titles and fragments are matched by index, so both must keep the same order and length;
        // the first title labels ProductOrdersFragment and the second labels
        // ServiceOrdersFragment.
        val mTitles = arrayOf("我的订单", "我的售后")
        val fragmentList = mutableListOf<Fragment>(
            ProductOrdersFragment(),
            ServiceOrdersFragment(),
        )
        // The child fragment manager ties the two pages to this fragment rather than to the
        // hosting activity.
        requireView().findViewById<NoSlideViewPager>(R.id.mViewPager).adapter =
            ViewPagerFragmentAdapter(childFragmentManager, fragmentList, mTitles.toMutableList())
        requireView().findViewById<SegmentTabLayout>(R.id.mTabLayout).setTabData(mTitles)

        requireView().findViewById<SegmentTabLayout>(R.id.mTabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                // Tab taps drive the pager; reselecting the current tab does nothing.
                override fun onTabSelect(position: Int) {
                    requireView().findViewById<NoSlideViewPager>(R.id.mViewPager).currentItem =
                        position
                }

                override fun onTabReselect(position: Int) {}
            })

        requireView().findViewById<NoSlideViewPager>(R.id.mViewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // This reverse link keeps the highlighted tab in line whenever the page changes by
                // any other route, such as the currentItem set at the end of bindEvent.
                override fun onPageSelected(position: Int) {
                    requireView().findViewById<SegmentTabLayout>(R.id.mTabLayout).currentTab =
                        position
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

        // Opens on the first page, 我的订单, after both listeners are attached.
        requireView().findViewById<NoSlideViewPager>(R.id.mViewPager).currentItem = 0
    }

    override fun initData() {
    }
}
