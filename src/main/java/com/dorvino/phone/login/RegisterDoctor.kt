/*
 * A doctor registration tab that checks the form, lets the user pick a licence photo, then
 * compresses it, Base64-encodes it into a Doctor and sends it with Client.dataApi.doctorRegister.
 * The photo picker and upload share state through filesMap, keyed by imgChooseType: initData sets
 * the key before chooseFile, and onActivityResult stores the chosen File under it. upload reads
 * that entry back by the "imgLink1" key. A successful reply is passed to the parent
 * RegisterFragment, which finishes the registration.
 */
package com.dorvino.phone.login

import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.text.TextUtils
import com.dorvino.phone.R
import com.dorvino.phone.base.App
import com.dorvino.phone.base.BaseWebActivity
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.DoctorResult
import com.dorvino.phone.tools.ImageFileUtil
import com.dorvino.phone.tools.isNotPhone
import com.dorvino.phone.tools.isNull
import droidninja.filepicker.FilePickerConst
import kotlinx.android.synthetic.main.register_phone_fragment.*
import java.io.File

class RegisterDoctor : BaseImageFragment() {

    override fun contentViewId(): Int {
        return R.layout.register_phone_fragment
    }

    override fun bindEvent() {
        // Opens the user agreement in BaseWebActivity, using a URL built from App.buildBaseUrl().
        xieYi.setOnClickListener {
            startActivity(Intent(context, BaseWebActivity::class.java).also {
                it.putExtra("pageName", "「诊室之家」用户协议")
                it.putExtra("url", App.buildBaseUrl() + "/port/getAgreement")
            }, false)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        imgLink1.setOnClickListener {
            // The key must be set before chooseFile, because onActivityResult uses it to choose
            // the filesMap entry and the preview view.
            imgChooseType = "imgLink1"
            chooseFile()
        }
        btnUpload.setOnClickListener { upload() }
    }

    private var mobileCode = ""

    /**
     * Disabling btnUpload while loading blocks a second submit. Both network callbacks call
     * hideLoading, which enables the button again.
     */
    override fun showLoading(message: String) {
        btnUpload.isEnabled = false
        super.showLoading(message)
    }

    override fun hideLoading() {
        btnUpload.isEnabled = true
        super.hideLoading()
    }

    private fun showCountDown(show: Boolean) {
    }


    /**
     * The checks run in a fixed order and stop at the first failure, showing only that field's
     * toast. The order is name, region, address, password, password length, password match,
     * licence photo, phone number, then agreement checkbox.
     */
    private fun upload() {
        val doctorName = doctorNameView?.text.toString()
        val doctorSpace = doctorSpaceView?.text.toString()
        val doctorAddress = doctorAddressView?.text.toString()
        val userPassword = userPasswordV?.text.toString()
        val confirmPassword = passwordConfirmV?.text.toString()
        val userAccount = userAccountV?.text.toString()
        if (isNull(doctorName, "请填写姓名")) return
        if (isNull(doctorSpace, "请选择所在地区")) return
        if (isNull(doctorAddress, "请填写诊所地址")) return
        if (isNull(userPassword, "请填写登录密码")) return
        // A 5-character password is rejected. Exactly 6 characters passes, because the test is
        // strictly less than 6.
        if (userPassword.length < 6) {
            toast("请设置6位以上的密码")
            return
        }
        if (!TextUtils.equals(userPassword, confirmPassword)) {
            toast("密码不一致")
            return
        }
        // If no photo has been picked, the path falls back to "", so the isNull check below stops
        // the upload.
        val path = filesMap["imgLink1"]?.absolutePath ?: ""
        if (isNull(path, "请上传医师执照")) return
        if (isNotPhone(userAccount, "请填检查手机号码")) return
        if (!ruleBtn.isChecked) {
            toast("请同意诊室之家协议")
            return
        }
        showLoading("")

        // flatMap makes the register request start only after compression emits a path. An empty
        // compressed path sends an empty medicalLicense rather than encoding a file. The chain is
        // bound to the fragment lifecycle and to the schedulers from RxUtils.
        compressSync(path, "医疗机构许可证压缩异常").flatMap { compressedPath ->
            val mDoctor = Doctor().also {
                it.name = doctorName
                it.workUnit = doctorSpace
                it.workAddress = doctorAddress
                it.password = userPassword
                it.medicalLicense = if (TextUtils.isEmpty(compressedPath)) "" else ImageFileUtil.encodeBase64File(compressedPath)
                it.mobile = userAccount
                it.mobileCode = mobileCode
            }

            Client.dataApi.doctorRegister(mDoctor)
        }.compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<DoctorResult>() {
                    override fun onSuccess(data: DoctorResult) {
                        hideLoading()
                        // A reply can arrive without error and still fail. In that case the
                        // server's msg is shown and the user stays on the form.
                        if (data.isSuccess) {
                            val fragment = parentFragment
                            // registerFinish is reached only when this tab sits inside
                            // RegisterFragment. Otherwise a successful reply only hides the
                            // loading state.
                            if (fragment is RegisterFragment) {
                                // If the response has no doctor, an empty identifier is passed as
                                // the IM account.
                                fragment.registerFinish(userAccount, userPassword, data.doctor?.identifier ?: "", doctorName)
                            }
                        } else {
                            toast(data.msg)
                        }
                    }

                    override fun onFail(error: NetError) {
                        toast(error.message ?: "")
                        hideLoading()
                    }
                })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful photo-picker result is handled. A missing intent or an empty selection
        // list leaves filesMap unchanged.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (Kits.XEmpty.check(photos)) return
                val path = photos!![0]
                // Only the first selected photo is kept, and it replaces any earlier file for the
                // same key.
                filesMap[imgChooseType] = File(path)
                when (imgChooseType) {
                    "imgLink1" -> {
                        ILFactory.getLoader().loadFile(imgLink1, File(path), option)
                    }
                }
            }
        }
    }
}
