/*
 * Launch screen with no layout of its own (contentViewId returns 0). On first launch it shows a
 * service notice dialog; later launches go straight to the version check. When the check succeeds,
 * routing waits for the version dialog's callback. When it fails, routing happens at once. Both
 * routes open LoginAndRegisterActivity when no user_Id is stored, and MainActivity otherwise.
 */
package com.dorvino.phone.login

import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.os.Bundle
import android.text.TextUtils
import com.baidu.mobstat.StatService
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseWebActivity
import com.dorvino.phone.base.ICallback
import com.dorvino.phone.config.Config
import com.dorvino.phone.main.MainActivity
import com.dorvino.phone.version.APkVersion
import com.dorvino.phone.version.ApkVersionManager
import com.dorvino.phone.widget.ServiceNoticeDialog

class SplashActivity : CommonActivity() {
    /**
     * Created lazily, so the manager is only built once checkVersion first runs.
     */
    internal val mApkVersionManager: ApkVersionManager by lazy { ApkVersionManager() }

    override fun contentViewId(): Int {
        return 0
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onStart() {
        super.onStart()
        // Baidu statistics are started on every onStart, not just once.
        StatService.start(this)
    }

    override fun initData() {

        // firstInit defaults to true, so a missing key is treated as a first launch.
        if (Config.SP.get("firstInit", true) as Boolean) {
            ServiceNoticeDialog(context, object : ISimpleCallback<Int> {
                override fun result(data: Int) {
                    // The dialog reports the id of the clicked button. Accept continues startup,
                    // cancel closes the activity, and the two links open the agreement pages.
                    when (data) {
                        R.id.btnOk -> checkVersion()
                        R.id.btnCancel -> finish()
                        R.id.btnPrivacy -> {
                            startActivity(Intent(context, BaseWebActivity::class.java).also {
                                it.putExtra("pageName", "隐私协议")
                                it.putExtra("url", Config.privacyRule)
                            }, false)
                        }
                        R.id.btnService -> {
                            startActivity(Intent(context, BaseWebActivity::class.java).also {
                                it.putExtra("pageName", "服务协议")
                                it.putExtra("url", Config.serviceRule)
                            }, false)
                        }
                    }
                }
            }).show()
        } else {
            checkVersion()
        }

    }

    private fun checkVersion() {
        // The flag is cleared only here. Cancelling the dialog leaves firstInit true, so the
        // notice shows again on the next launch.
        Config.SP.put("firstInit", false)
        mApkVersionManager.checkApkVersion(object : ICallback<APkVersion> {
            override fun onSuccess(icData: APkVersion) {
                // The routing callback is registered before the dialog is shown, so it is in place
                // when the version dialog hands control back.
                mApkVersionManager.setCallback(object : ISimpleCallback<String> {
                    override fun result(data: String) {
                        if (TextUtils.isEmpty(Config.SP["user_Id", ""] as String)) {
                            startActivity(Intent(context, LoginAndRegisterActivity::class.java), true)
                        } else {
                            startActivity(Intent(context, MainActivity::class.java), true)
                        }
                    }
                })
                mApkVersionManager.showVersionDialog(icData, this@SplashActivity)
            }

            // A failed version check does not block startup. The user is routed the same way as
            // after the dialog.
            override fun onError(msg: String) {
                if (TextUtils.isEmpty(Config.SP["user_Id", ""] as String)) {
                    startActivity(Intent(context, LoginAndRegisterActivity::class.java), true)
                } else {
                    startActivity(Intent(context, MainActivity::class.java), true)
                }
            }
        })
    }

    override fun bindEvent() {
    }


}
