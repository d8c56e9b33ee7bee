/*
 * Login screen. It pre-fills the account stored under "account" in Config.SP and hands the typed
 * account and password to LoginPresent. It opens the register and forgot-password screens for a
 * result, and writes the account and password they return back into the fields. finishLogin opens
 * MainActivity through BaseFragment's startActivity with its flag set to true.
 */
package com.dorvino.phone.login

import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.tools.Kits.XEmpty
import android.majiaqi.lib.tools.Kits.XKeyboard
import android.os.Bundle
import android.view.View
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.login.present.LoginPresent
import com.dorvino.phone.main.MainActivity
import kotlinx.android.synthetic.main.login_fragment.*

class LoginFragment :BaseFragment<LoginPresent>() {
    override fun contentViewId(): Int {
        return R.layout.login_fragment
    }
    // Request codes 1 and 2 tell onFragmentResult which child screen answered, so the two values
    // must stay different.
    private var registerResult = 1
    private var forgetResult = 2
    override fun initView(savedInstanceState: Bundle?) {
        val account: String = Config.SP.get("account", "") as String
        // An empty stored account leaves the field blank; otherwise the cursor is put after the
        // last character, so an 11-character account puts it at 11.
        if (!XEmpty.check(account)) {
            userAccountV.setText(account)
            userAccountV.setSelection(account.length)
        }
    }

    override fun bindEvent() {
        btnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val account: String = userAccountV.text.toString()
                val password: String = userPasswordV.text.toString()
                XKeyboard.hideKeyboard(userAccountV)
                // The password is passed before the account.
                present.loginPassword(password, account)
            }
        })
        btnRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                XKeyboard.hideKeyboard(userAccountV)
                startForResult(RegisterFragment(), registerResult)
            }
        })
        btnForget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                XKeyboard.hideKeyboard(userAccountV)
                startForResult(ForgetPasswordFragment(), forgetResult)
            }
        })


    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)


        // A result is applied only when the request code matches, the result is RESULT_OK and a
        // bundle is present. A missing key reads as "", which clears that field.
        if (registerResult == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            //开启注册后返回登录回调
            val account: String = data.getString("userAccount", "")
            val password: String = data.getString("password", "")
            userAccountV.setText(account)
            userPasswordV.setText(password)
            userPasswordV.setSelection(password.length)

        } else if (forgetResult == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            //开启找回密码后页面后
            val account: String = data.getString("userAccount", "")
            val password: String = data.getString("password", "")
            userAccountV.setText(account)
            userPasswordV.setText(password)
            userPasswordV.setSelection(password.length)
        }


    }

    override fun buildPresent(): LoginPresent? {
        return LoginPresent()
    }

    fun finishLogin() {
        startActivity(Intent(context, MainActivity::class.java), true)

    }

    override fun initData() {

    }

}
