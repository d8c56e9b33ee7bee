/*
 * Builds the doctor's order page: a tab strip and a ViewPager holding one DoctorOrderListFragment
 * per status, all created in bindEvent. Two listeners keep the tab strip and the pager on the same
 * position. The page opens at the tab index given in the arguments.
 */
package com.dorvino.phone.doctor.order

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dorvino.phone.R
import com.dorvino.phone.bean.TabEntity
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 * 医生的问诊订单：按状态分页（标签 + 列表页），newInstances 的 index 是先显示的标签。
 */
class DoctorOrderManagerFragment : CommonFragment() {
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.pageTitle).text = "我的订单"
    }

    override fun initData() {}

    override fun bindEvent() {
        // Each tab sends its orderType to Api.getPatientsForDoc; "" asks for every order. The
        // titles follow Order.doctorOrderTypeName ("3" also reads 已完成, so it shows under 全部).
        val mTitles = arrayListOf("全部", "待处理", "处理中", "已完成", "已拒绝")
        // orderTypes[i] belongs to mTitles[i], so both lists must keep the same length and order;
        // for example, tab 2 (处理中) sends orderType "1".
        val orderTypes = arrayListOf("", "0", "1", "2", "5")
        val fragments = ArrayList<Fragment>()
        val entities = ArrayList<CustomTabEntity>()
        mTitles.forEachIndexed { ind, title ->
            fragments.add(DoctorOrderListFragment.newInstances(orderTypes[ind]))
            entities.add(TabEntity(title))
        }
        val pager = requireView().findViewById<ViewPager>(R.id.mViewPager)
        val tabs = requireView().findViewById<CommonTabLayout>(R.id.mSTabLayout)
        // Uses the child fragment manager, since the pages belong to this fragment.
        pager.adapter = ViewPagerFragmentAdapter(childFragmentManager, fragments, mTitles)
        // Keeps one page on each side of the current one alive, so a neighbouring tab's list is
        // not rebuilt when the user swipes back to it.
        pager.offscreenPageLimit = 1
        tabs.setTabData(entities)
        // A tab tap moves the pager; the page listener below does the reverse.
        tabs.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                pager.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.currentTab = position
            }
        })
        // Both the pager and the tab strip are set so they agree at start; index 3 opens 已完成, the
        // list for orderType "2".
        val index = arguments?.getInt("index", 0) ?: 0
        pager.currentItem = index
        tabs.currentTab = index
    }

    override fun contentViewId(): Int = R.layout.clinic_order_manager_fragment

    override fun swipeBackEnable(): Boolean = true

    companion object {
        /**
         * index: the tab shown first (0 全部 … 4 已拒绝).
         */
        fun newInstances(index: Int): DoctorOrderManagerFragment {
            val fragment = DoctorOrderManagerFragment()
            val args = Bundle()
            args.putInt("index", index)
            fragment.arguments = args
            return fragment
        }
    }
}
