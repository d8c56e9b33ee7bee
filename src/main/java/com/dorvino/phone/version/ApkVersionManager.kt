/*
 * Asks the server for the latest APK version and, when its version code is above 48, shows an
 * update dialog that can start a download. check() passes checkApkVersion's result to
 * showVersionDialog, and shows the error text as a toast only when asked to. The dialog instance
 * is created once and reused. A cancel is reported through the callback stored by setCallback.
 */
package com.dorvino.phone.version

import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.ToastHelper
import com.dorvino.phone.base.ICallback
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.APKResult
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

/**
 * 检查版本，并弹窗提示
 */
class ApkVersionManager {
    /**
     * Receives "" when the user cancels the update dialog. It stays null until setCallback is
     * called, and then cancels are not reported.
     */
    private var callback: ISimpleCallback<String>? = null

    fun checkApkVersion(listener: ICallback<APkVersion>) {
        Client.observe(Client.dataApi.checkApkVersion())
                .subscribe(object : XSubscriber<APKResult>() {

                    override fun onSuccess(data: APKResult) {
                        if (data.isSuccess && data.data != null) {
                            val apk: APkVersion = data.data!!
                            // Only a version code greater than 48 counts as an update. For
                            // example, 49 goes to onSuccess, while 48 gets the same message as a
                            // failed or empty result.
                            if (apk.code > 48) {
                                listener.onSuccess(data.data!!)
                            } else {
                                listener.onError("已是最新版本")
                            }
                        } else {
                            listener.onError("已是最新版本")
                        }
                    }

                    override fun onFail(error: NetError) {
                        // Falls back to a fixed message when the network error has no message.
                        listener.onError(error.message ?: "版本检测出问题了")
                    }
                })
    }

    private var mApkVersionDialog: ApkVersionDialog? = null
    fun showVersionDialog(version: APkVersion, rxAppCompatActivity: RxAppCompatActivity) {
        // The dialog is built with the first activity passed and kept for later calls, even if a
        // later call passes a different activity.
        if (mApkVersionDialog == null) {
            mApkVersionDialog = ApkVersionDialog(rxAppCompatActivity)
        }
        mApkVersionDialog?.showView(version, object : ApkVersionDialog.DialogEvent {
            override fun onCancel() {
                callback?.result("")
            }

            override fun onStartDownload(version: APkVersion) {
                // The download dialog is not started once the activity is finishing.
                if (!rxAppCompatActivity.isFinishing) {
                    ApkDownloadDialog(rxAppCompatActivity).start(version)
                }
            }
        }, rxAppCompatActivity)
    }

    /**
     * Returns this so it can be chained before check().
     */
    fun setCallback(callback: ISimpleCallback<String>): ApkVersionManager {
        this.callback = callback
        return this
    }

    fun check(showResult: Boolean, mainActivity: RxAppCompatActivity) {
        checkApkVersion(object : ICallback<APkVersion> {
            override fun onSuccess(icData: APkVersion) {
                showVersionDialog(icData, mainActivity)
            }

            override fun onError(msg: String) {
                // Every error, including "already latest", is shown only when showResult is true,
                // so a background check stays silent.
                if (showResult) {
                    ToastHelper.DEFAULT.show(msg)
                }
            }
        })
    }
}
