/*
 * Shows the clinic and doctor registration tabs in a ViewPager linked to a tab strip. It also
 * finishes a registration once a child tab reports server success. registerFinish registers the IM
 * account through JMessageClient. Only when that succeeds does it return the account and password
 * to the caller with setFragmentResult and close the page.
 */
package com.dorvino.phone.login

import android.majiaqi.lib.common.fragment.CommonFragment
import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo
import cn.jpush.im.api.BasicCallback
import com.dorvino.phone.R
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import com.dorvino.phone.config.Config
import kotlinx.android.synthetic.main.register_fragment.*

/**
 * 注册页面
 */
class RegisterFragment : CommonFragment() {


    override fun contentViewId(): Int {
        return R.layout.register_fragment
    }

    override fun bindEvent() {
        // Titles pair with fragments by index: "诊所注册" labels RegisterClinic and "医生注册" labels
        // RegisterDoctor.
        val titles = arrayListOf<CharSequence>("诊所注册", "医生注册")
        val mFragmentList = mutableListOf<Fragment>(RegisterClinic(), RegisterDoctor())
        val viewPagerFragmentAdapter = ViewPagerFragmentAdapter(childFragmentManager, mFragmentList, titles)
        homeViewPager.adapter = viewPagerFragmentAdapter
        mSTabLayout.setViewPager(homeViewPager)

        btnBack.setOnClickListener { pop() }

    }


    override fun swipeBackEnable(): Boolean {
        return true
    }

    fun registerFinish(userAccount: String, password: String, jAccount: String, nickname: String) {
        val bundle = Bundle().also {
            it.putString("userAccount", userAccount)
            it.putString("password", password)
        }
        // The nickname is saved before the IM call, so it stays stored even when IM registration
        // fails.
        Config.SP.put("nickname", nickname)
        JMessageClient.register(jAccount, "123456", RegisterOptionalUserInfo().also {
            it.nickname = nickname
        }, object : BasicCallback() {
            override fun gotResult(responseCode: Int, registerDesc: String?) {
                // A response code of 0 means success, and only then is the bundle delivered and
                // the page popped. Any other code keeps the user here with a toast.
                if (responseCode == 0) {
                    setFragmentResult(RESULT_OK, bundle)
                    pop()
                } else {
                    toast("IM 注册失败 ${registerDesc ?: ""}")
                }
            }
        })
    }


    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
    }
}
