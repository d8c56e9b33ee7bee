/*
 * Checks that the account and password are filled in, then posts them with the device's ANDROID_ID
 * to the login endpoint. On a successful response, the returned type picks either the doctor or
 * the clinic profile. That profile's fields are written under fixed keys in Config.SP, and then
 * finishLogin runs. Any empty input, failed check or network error ends in a toast instead, and
 * nothing is stored.
 */
package com.dorvino.phone.login.present

import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.present.XPresent
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.provider.Settings
import android.text.TextUtils

import androidx.collection.ArrayMap

import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.login.LoginFragment
import com.dorvino.phone.response.LoginResult

class LoginPresent : XPresent<LoginFragment>() {
    fun loginPassword(password: String, account: String) {
        // The account is checked before the password, so when both are empty only the account
        // prompt appears, and no request is sent in either case.
        if (TextUtils.isEmpty(account)) {
            v?.toast("请填写登录帐号")
            return
        }
        if (TextUtils.isEmpty(password)) {
            v?.toast("请填写密码")
            return
        }
        val param = ArrayMap<String, Any>()
        param["mobile"] = account
        param["password"] = password
        // deviceNumber is the Settings.Secure.ANDROID_ID value, read through the app-wide
        // XConf.context.
        param["deviceNumber"] = Settings.Secure.getString(XConf.context.contentResolver, Settings.Secure.ANDROID_ID)
        // LoginResult is given to bindToLifecycle explicitly so that compose matches the type of
        // the observable from Client.observe.
        Client.observe(Client.dataApi.login(param)).compose(v?.bindToLifecycle<LoginResult>()).subscribe(object : XSubscriber<LoginResult>() {
            override fun onSuccess(data: LoginResult) {
                // isSuccess comes from BaseResult. When it is false, the server's msg text is
                // shown instead.
                if (data.isSuccess) {
                    var hasAccount = false
                    var id = ""
                    var accountId = ""
                    var nickname = ""
                    var inviteCode = ""
                    // Type "1" reads the doctor profile and "0" reads the clinic. Any other type
                    // leaves hasAccount false and every field empty, so it falls through to the
                    // missing-parameters toast.
                    when (data.type) {
                        "1" -> {
                            hasAccount = data.doctor != null
                            id = data.doctor?.doctorId ?: ""
                            accountId = data.doctor?.identifier ?: ""
                            nickname = data.doctor?.name ?: ""
                            inviteCode = data.doctor?.invitationCode ?: ""
                        }
                        "0" -> {
                            hasAccount = data.clinic != null
                            id = data.clinic?.id ?: ""
                            accountId = data.clinic?.identifier ?: ""
                            nickname = data.clinic?.name ?: ""
                            inviteCode = data.clinic?.invitationCode ?: ""
                        }
                    }
                    // Saving needs a profile object plus a non-empty id and identifier. For
                    // example, a doctor with a null doctorId stops here even though the server
                    // reported success.
                    if (hasAccount && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(accountId)) {
                        Config.SP.put("jMessage_account", accountId)
                        Config.SP.put("account", account)
                        Config.SP.put("nickname", nickname)
                        Config.SP.put("password", password)
                        Config.SP.put("login_type", data.type)
                        // location is always read from clinic, so a doctor login stores an empty
                        // string here unless clinic is also present.
                        Config.SP.put("location", data.clinic?.location ?: "")
                        Config.SP.put("user_Id", id)
                        Config.SP.put("inviteCode", inviteCode)
                        // finishLogin runs only after all eight keys have been written.
                        v?.finishLogin()
                    } else {
                        v?.toast("登录失败：参数缺失")
                    }
                } else {
                    v?.toast(data.msg)
                }
            }

            override fun onFail(error: NetError) {
                // A null error message produces an empty toast.
                v?.toast(error.message ?: "")
            }
        })
    }
}
