/*
 * Hosts the login flow. It places a LoginFragment in mContainerView as the root fragment and asks
 * for storage, location, camera and phone permissions up front. Fragment changes use horizontal
 * animations.
 */
package com.dorvino.phone.login

import android.Manifest
import android.annotation.SuppressLint
import android.majiaqi.lib.common.activity.CommonActivity
import android.os.Bundle
import com.dorvino.phone.R
import io.reactivex.functions.Consumer
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class LoginAndRegisterActivity:CommonActivity() {

    /**
     * initialize
     */
    override fun initData() {

    }

    /**
     * 创建View
     */
   override fun initView(savedInstanceState: Bundle?){
        // Reuses a LoginFragment that the fragment manager restored when the activity is
        // recreated, so a second root is not stacked on top.
        var fragment = findFragment(LoginFragment::class.java)
        if (null==fragment) {
            fragment = LoginFragment()
            loadRootFragment(R.id.mContainerView, fragment)
        }
    }


    /**
     * 事务绑定
     */
    @SuppressLint("CheckResult")
    override fun bindEvent() {
        // One combined Boolean is emitted, true only if all six permissions are granted; a denial
        // only shows a toast and does not block login.
        getRxPermissions().request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE).subscribe(object : Consumer<Boolean> {
            override fun accept(t: Boolean) {
                if (!t)
                    toast("部分权限未许可无法使用！")
            }
        })

    }


    override fun onCreateFragmentAnimator(): FragmentAnimator {
        //转场动画
        return DefaultHorizontalAnimator()
    }
    /**
     * 布局文件ID
     */
    override fun contentViewId() = R.layout.comment_activity
}
