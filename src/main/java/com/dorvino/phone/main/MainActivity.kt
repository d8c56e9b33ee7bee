package com.dorvino.phone.main

import android.majiaqi.lib.common.activity.CommonActivity
import android.os.Bundle
import android.text.TextUtils
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback
import com.dorvino.phone.R
import com.dorvino.phone.clinic.ClinicMainFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.doctor.DoctorMainFragment
import com.dorvino.phone.jpush.MessageHandle
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * The home screen after login: the clinic's tabs for login type "0", the doctor's page for "1".
 * It logs the stored account in to the IM service and sets the push alias.
 */
class MainActivity : CommonActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        if (findFragment(ClinicMainFragment::class.java) == null && findFragment(DoctorMainFragment::class.java) == null) {
            val loginType = Config.SP.get("login_type", "") as String
            loadRootFragment(R.id.mContainerView, if (TextUtils.equals(loginType, "1")) DoctorMainFragment() else ClinicMainFragment())
        }
    }

    override fun initData() {
        // RegisterFragment registers every IM account with this password.
        JMessageClient.login(Config.SP.get("jMessage_account", "") as String, "123456", object : BasicCallback() {
            override fun gotResult(responseCode: Int, desc: String?) {
                if (responseCode != 0) {
                    toast("聊天服务登录失败：${desc ?: ""}")
                }
            }
        })
        MessageHandle.instances.onResisted()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun contentViewId() = R.layout.comment_activity
}
