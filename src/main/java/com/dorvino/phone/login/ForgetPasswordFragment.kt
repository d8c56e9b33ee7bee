/*
 * Implements the password reset screen. Tapping btnCode checks the phone number, starts the button
 * countdown and asks the server to send a code; the code the server returns is kept in mobileCode.
 * Tapping btnUpload validates the inputs and sends the mobile number, new password and stored code
 * to changePassWord. On success it saves the password, returns the account and password to the
 * caller as a fragment result and pops this screen. Both requests are bound to the fragment
 * lifecycle.
 */
package com.dorvino.phone.login

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import com.dorvino.phone.R
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.CodeResult
import com.dorvino.phone.tools.CountDownButtonHelper
import com.dorvino.phone.tools.isNotPhone
import com.dorvino.phone.tools.isNull

class ForgetPasswordFragment:CommonFragment() {

    /**
     * Code returned by the last successful resetCode response; btnUpload sends it unchanged as the
     * "code" field.
     */
    private var mobileCode:String = ""
    //计时器
    private lateinit var mCountDownButtonHelper: CountDownButtonHelper

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val pageTitle = requireView().findViewById<TextView>(R.id.pageTitle)
        pageTitle.setText("找回密码")
        val btnBack = requireView().findViewById<ImageView>(R.id.btnBack)
        btnBack.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        val btnCode = requireView().findViewById<Button>(R.id.btnCode)
        // Wraps btnCode so its label is replaced by the countdown while a code request is pending.
        mCountDownButtonHelper = CountDownButtonHelper(btnCode,"发送验证码",60,1);
        val userAccountV = requireView().findViewById<EditText>(R.id.userAccountV)
        // Prefills the phone field from the account value stored in Config.SP.
        userAccountV.setText(Config.SP.get("account","") as String)
    }

    /**
     * true starts the button countdown and false stops it and restores the button.
     */
    fun showCountDown(show:Boolean){
        if(show){
            mCountDownButtonHelper.start(false)
        }else{
            mCountDownButtonHelper.stop(true)
        }
    }

    override fun bindEvent() {
        val btnCode = requireView().findViewById<Button>(R.id.btnCode)
        btnCode.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The view is looked up on every tap, so the click always reads the current text.
                val userAccountV = requireView().findViewById<EditText>(R.id.userAccountV)
                val phone = userAccountV.text.toString()
                // Returns early when isNotPhone rejects the number, before any countdown or
                // request starts.
                if(isNotPhone(phone,"请填检查手机号码")) return
                // The countdown starts before the request is sent, so the button is locked at
                // once; both failure paths below stop it again so the user can retry.
                showCountDown(true)
                Client.observe(Client.dataApi.resetCode(phone))
                        .compose(bindToLifecycle())
                        .subscribe(object :XSubscriber<CodeResult>(){
                            override fun onSuccess(data: CodeResult) {
                                if(data.isSuccess){
                                    // Overwrites any earlier code, so only the most recent
                                    // successful request counts.
                                    mobileCode = data.mobileCode;
                                    toast("发送成功")
                                }else{
                                    toast("发送失败")
                                    showCountDown(false)
                                }
                            }

                            override fun onFail(error: NetError) {
                                toast(error.message?:"")
                                showCountDown(false)
                            }
                        })
            }
        })

        val btnUpload = requireView().findViewById<Button>(R.id.btnUpload)
        btnUpload.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val userPasswordV = requireView().findViewById<EditText>(R.id.userPasswordV)
                val password = userPasswordV.text.toString()
                val passwordConfirmV = requireView().findViewById<EditText>(R.id.passwordConfirmV)
                val passwordC = passwordConfirmV.text.toString()
                val userAccountV = requireView().findViewById<EditText>(R.id.userAccountV)
                val account = userAccountV.text.toString()
                // Checks run in this order: password present, at least 6 characters, matches the
                // confirmation, then the phone number. For example, "12345" has length 5, which is
                // less than 6, so the user sees a toast and no request is sent.
                if (isNull(password, "请填写登录密码")) {
                    return
                }
                if (password.length<6) {
                    toast("请设置6位以上的密码")
                    return
                }
                if (!TextUtils.equals(password,passwordC)) {
                    toast("密码不一致")
                    return
                }
                if(isNotPhone(account,"请填检查手机号码")) return
                // Keys must match the server's field names exactly, including the casing of
                // "passWord".
                val map = ArrayMap<String,Any>()
                map.put("mobile",account)
                map.put("passWord",password)
                map.put("code",mobileCode)
                Client.observe(Client.dataApi.changePassWord(map))
                        .compose(bindToLifecycle())
                        .subscribe(object :XSubscriber<BaseResult>(){
                            override fun onSuccess(data: BaseResult) {
                                if(data.isSuccess){
                                    // passwordC equals password here, because the check above
                                    // returns on any mismatch.
                                    Config.SP.put("password",passwordC)
                                    val bundle = Bundle()
                                    bundle.putString("userAccount",account)
                                    bundle.putString("password",passwordC)
                                    // Hands the account and new password back to the fragment that
                                    // opened this one, before pop() closes this screen.
                                    setFragmentResult(RESULT_OK, bundle)
                                    pop()
                                }else{
                                    // On a server-side rejection the server's own message is shown
                                    // and the screen stays open for another try.
                                    toast(data.msg)
                                }
                            }

                            override fun onFail(error: NetError) {
                                toast(error.message?:"")
                            }
                        })
            }
        })
    }

    override fun contentViewId(): Int {
        return R.layout.forget_password_fragment
    }

    /**
     * Allows the screen to be closed by swiping back, as well as with btnBack.
     */
    override fun swipeBackEnable(): Boolean {
        return true
    }
}
