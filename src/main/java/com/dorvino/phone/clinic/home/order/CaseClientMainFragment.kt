/*
 * Shows a rotating banner of ad images and two buttons that open ChooseDoctorFragment, passing
 * true from btnTongue and false from btnPrescription. initView looks up the banner view and
 * configures it, and bindEvent wires the buttons. Swipe-back is enabled for this page.
 */
package com.dorvino.phone.clinic.home.order

import android.majiaqi.lib.common.fragment.CommonFragment
import android.os.Bundle

import com.dorvino.phone.R
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.config.Config
import com.zhouwei.mzbanner.MZBannerView
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

import kotlinx.android.synthetic.main.case_client_main_fragment.*

class CaseClientMainFragment : CommonFragment() {
    // Nullable because findViewById may find no view; then every banner call is skipped.
    private var mBannerView: MZBannerView<String>? = null

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        mBannerView = view?.findViewById(R.id.mBannerView)
        bannerConfig()

        btnBack.setOnClickListener { pop() }
        pageTitle.text = "病例交流"
    }

    private fun bannerConfig() {
            var bannerData: List<String> = Config.AD.bannerData
            // With no ad data, a single placeholder entry is used so the banner still has one
            // page.
            if (bannerData.isEmpty()) {
                bannerData = mutableListOf("")
            }
            mBannerView?.setPages(bannerData, object : MZHolderCreator<MZViewHolder<String>> {
                override fun createViewHolder(): HomeBannerHolder {
                    return HomeBannerHolder()
                }
            })
            mBannerView?.setDuration(4000)
            mBannerView?.start()
    }

    override fun bindEvent() {
        btnTongue.setOnClickListener {
            start(ChooseDoctorFragment.newInstance(true))
        }

        btnPrescription.setOnClickListener {
            start(ChooseDoctorFragment.newInstance(false))
        }
    }

    override fun contentViewId(): Int  = R.layout.case_client_main_fragment

    override fun swipeBackEnable(): Boolean = true
}
