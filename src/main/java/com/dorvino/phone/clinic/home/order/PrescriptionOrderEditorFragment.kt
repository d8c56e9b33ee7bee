/*
 * Form screen where a clinic fills in a patient's details and attaches images to create an order
 * for one doctor. The doctor comes from the fragment arguments, and the photo slots, the bottom
 * selectors and the submit button are wired in bindEvent. Each picked photo is kept in filesMap
 * under its slot key and previewed. On submit, upload checks the required fields, compresses the
 * kept images off the main thread, Base64-encodes them into the order and posts it. On success it
 * announces the new order over the IM event and opens the waiting screen.
 */
package com.dorvino.phone.clinic.home.order

import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.dorvino.phone.R
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.bean.Order
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.im.JEvent
import com.dorvino.phone.login.BaseImageFragment
import com.dorvino.phone.response.PatientResult
import com.dorvino.phone.tools.ImageFileUtil
import com.dorvino.phone.tools.PhoneTextWatcher
import com.dorvino.phone.tools.isNull
import com.zhouwei.mzbanner.MZBannerView
import com.zxy.tiny.Tiny

import droidninja.filepicker.FilePickerConst
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * 处方单编辑
 */
class PrescriptionOrderEditorFragment : BaseImageFragment() {

    /**
     * Set from the "doctor" argument in initData; upload reads its doctorId, identifier and
     * doctorName.
     */
    private lateinit var mDoctor: Doctor
    private var mBannerView: MZBannerView<String>? = null
    override fun contentViewId(): Int {
        return R.layout.prescription_order_editor_fragment
    }

    override fun swipeBackEnable(): Boolean {
        return true
    }

    companion object {
        /**
         * Stores the doctor as a Serializable under "doctor", the key initData reads back.
         */
        fun newInstances(doctor: Doctor): PrescriptionOrderEditorFragment {
            val fragment = PrescriptionOrderEditorFragment()
            val args = Bundle()
            args.putSerializable("doctor", doctor)
            fragment.setArguments(args)
            return fragment
        }
    }

    private fun bannerConfig() {

        // An empty ad list is replaced by a single empty-string page, so the banner still gets one
        // page to show.
        var list = if (Config.AD.bannerData.isEmpty()) {
            mutableListOf("")
        } else {
            Config.AD.bannerData
        }
        mBannerView?.setPages(list) { HomeBannerHolder() }
        // The value 4000 is passed to setDuration as given; start begins the carousel after the
        // pages are set.
        mBannerView?.setDuration(4000)
        mBannerView?.start()
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.pageTitle).text = "基本信息"
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }


        /********* 轮播 */
        mBannerView = view?.findViewById(R.id.mBannerView)
        bannerConfig()
    }

    override fun bindEvent() {
        // The same mobile EditText is both the listener's host and its constructor argument.
        requireView().findViewById<EditText>(R.id.mobileView).addTextChangedListener(PhoneTextWatcher(requireView().findViewById<EditText>(R.id.mobileView)))

        // Each image slot records its own key in imgChooseType before opening the picker;
        // onActivityResult uses that key to decide where the chosen file goes.
        requireView().findViewById<AppCompatImageView>(R.id.imgLink1).setOnClickListener {
            imgChooseType = "imgLink1"
            chooseFile()
        }
        requireView().findViewById<AppCompatImageView>(R.id.imgLink2).setOnClickListener {
            imgChooseType = "imgLink2"
            chooseFile()
        }
        requireView().findViewById<AppCompatImageView>(R.id.imgLink3).setOnClickListener {
            imgChooseType = "imgLink3"
            chooseFile()
        }
        requireView().findViewById<TextView>(R.id.genderView).setOnClickListener {
            // The selectors are given the target TextView; upload later reads the choice from that
            // view's tag, not its text.
            showBottomSelectView(Config.Data.sex(), requireView().findViewById<TextView>(R.id.genderView))
        }
        requireView().findViewById<TextView>(R.id.hasFeverView).setOnClickListener {
            showBottomSelectView(Config.Data.nullOrNullable(), requireView().findViewById<TextView>(R.id.hasFeverView))
        }
        requireView().findViewById<TextView>(R.id.hasSweatView).setOnClickListener {
            showBottomSelectView(Config.Data.nullOrNullable(), requireView().findViewById<TextView>(R.id.hasSweatView))
        }
        requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener {
                upload()
            }
    }

    override fun initData() {
        // When the argument is absent the fragment pops rather than assigning mDoctor.
        val doctor = arguments?.getSerializable("doctor") as Doctor?
        if (doctor == null)
            pop()
        else
            mDoctor = doctor
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful photo-picker result is handled; a cancel or any other request code
        // leaves filesMap and the previews unchanged.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK) {
            data?.let {
                val selectedPhotos = it.getStringArrayListExtra("SELECTED_PHOTOS")
                if (Kits.XEmpty.check(selectedPhotos)) return
                // Only the first selected path is used, even if the picker returned several.
                val imgUrl = selectedPhotos!![0]
                // A second pick for the same slot overwrites the earlier file under that key, so
                // filesMap holds at most one file per slot.
                filesMap[imgChooseType] = File(imgUrl)
                when (imgChooseType) {
                    "imgLink1" -> ILFactory.getLoader().loadFile(requireView().findViewById<AppCompatImageView>(R.id.imgLink1), File(imgUrl), option)
                    "imgLink2" -> ILFactory.getLoader().loadFile(requireView().findViewById<AppCompatImageView>(R.id.imgLink2), File(imgUrl), option)
                    "imgLink3" -> ILFactory.getLoader().loadFile(requireView().findViewById<AppCompatImageView>(R.id.imgLink3), File(imgUrl), option)
                }
            }
        }
    }

    /**
     * Collects every field, validates, then runs compress, encode and request as one Rx chain, in
     * that order.
     */
    private fun upload() {
        val name = requireView().findViewById<EditText>(R.id.nameView).text.toString()
        // A missing tag falls back to an empty string, so an unselected gender is caught by the
        // isNull check below.
        val gender = requireView().findViewById<TextView>(R.id.genderView).tag?.toString() ?: ""
        val age = requireView().findViewById<EditText>(R.id.ageView).text.toString()
        // Spaces are removed, so any spacing in the field is never submitted.
        val mobile = requireView().findViewById<EditText>(R.id.mobileView).text.toString().replace(" ", "")
        val address = requireView().findViewById<EditText>(R.id.addressView).text.toString()
        val defecationCondition = requireView().findViewById<EditText>(R.id.defecationConditionView).text.toString()
        val highNormal = requireView().findViewById<EditText>(R.id.highNormalView).text.toString()
        val lowNormal = requireView().findViewById<EditText>(R.id.lowNormal).text.toString()
        // Fever and sweat default to "0" when nothing was selected, so unlike gender they are
        // never rejected.
        val hasFever = requireView().findViewById<TextView>(R.id.hasFeverView).tag?.toString() ?: "0"
        val hasSweat = requireView().findViewById<TextView>(R.id.hasSweatView).tag?.toString() ?: "0"
        val throatSwelling = requireView().findViewById<EditText>(R.id.throatSwellingView).text.toString()
        val sputumColor = requireView().findViewById<EditText>(R.id.sputumColorView).text.toString()
        val symptom = RegularUtils.replaceBlank(requireView().findViewById<EditText>(R.id.symptomView).text.toString())
        // 非空校验
        if (name.isNull("请填写患者姓名")) return
        // Each isNull call carries its own prompt, and the first one that reports true stops the
        // submission.
        if (gender.isNull("请选择患者性别")) return
        if (age.isNull("请填写患者年龄")) return

        // Only files with a non-empty absolute path count; with no images picked the list is empty
        // and the toast below ends the upload.
        val uploadFiles = filesMap.values.filter {
            !TextUtils.isEmpty(it.absolutePath)
        }
        if (Kits.XEmpty.check(uploadFiles)) {
            toast("请上传至少一张图片")
            return
        }
        val order = Order().apply {
            this.name = name
            this.gender = gender
            this.age = age
            this.mobile = mobile
            this.address = address
            this.defecationCondition = defecationCondition
            this.highNormal = highNormal
            this.lowNormal = lowNormal
            this.hasFever = hasFever
            this.hasSweat = hasSweat
            this.throatSwelling = throatSwelling
            this.sputumColor = sputumColor
            this.symptom = symptom
            // The fixed type "1" is also forwarded as the "type" extra to the waiting screen.
            this.patientsType = "1"
            // The clinic id comes from the "user_Id" preference, with an empty string if it is
            // unset.
            this.clinicId = Config.SP.get("user_Id","") as String
            this.doctorId = mDoctor.doctorId
        }
        // Compression runs inside this emitter, which emits the output path list once; through
        // subscribeOn this and the mapping below run on a new thread.
        Flowable.create(object : FlowableOnSubscribe<List<String>>{
            override fun subscribe(it: FlowableEmitter<List<String>>) {
                val sourcePaths = uploadFiles.map { file ->
                    file.absolutePath
                }.toTypedArray()
                // All source paths go through one synchronous batch compression with default file
                // options.
                val result = Tiny.getInstance().source(sourcePaths).batchAsFile()
                    .withOptions(Tiny.FileCompressOptions())
                    .batchCompressSync()
                // A null result becomes an empty list, which the mapping step turns into an empty
                // tongueImg.
                val outfiles: MutableList<String> = result?.outfiles ?: arrayListOf()
                it.onNext(outfiles)
            }
        }, BackpressureStrategy.ERROR)
            .flatMap(object :Function<List<String>,Flowable<PatientResult>>{
                // Turns the compressed paths into the order's image field, then returns the create
                // request so its result flows downstream.
                override fun apply(it: List<String>): Flowable<PatientResult> {
                    //统一压缩后图片
                    if (Kits.XEmpty.check(it)) {
                        order.tongueImg = ""
                    } else {
                        // Each file's Base64 text is followed by a comma, and the trailing comma
                        // is cut off below; for example, two files A and B give "A,B," and then
                        // "A,B".
                        StringBuilder().apply {
                            it.forEach {
                                this.append(ImageFileUtil.encodeBase64File(it))
                                this.append(",")
                            }
                        }.let {
                            order.tongueImg = it.substring(0, it.length - 1).toString()
                        }
                    }
                    // 这里面请求
                    return Client.dataApi
                        .createPatients(order)
                }

            })
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Runs when the chain is subscribed from the click handler, before compression
                // starts; hideLoading in both callbacks closes it.
                showLoading("提交中,请稍候")
            }
            .subscribe(object : XSubscriber<PatientResult>() {
                // The server message is shown whatever the outcome, but the event, navigation and
                // pop happen only when isSuccess is true.
                override fun onSuccess(data: PatientResult) {
                    hideLoading()
                    toast(data.msg)
                    if (data.isSuccess) {
                        // A missing patients object gives an empty orderId, and that empty value
                        // is still sent in the event and the extras.
                        val orderId = data.patients?.orderId ?: ""
                        JEvent.pushClinicCreateOrder(mDoctor.identifier, name, orderId)
                        // Passes the order, doctor and patient identifiers to WaitFragment; this
                        // fragment then pops itself off the stack.
                        startActivity(Intent(context, WaitFragment::class.java).apply {
                            this.putExtra("orderId", orderId)
                            this.putExtra("doctorName", mDoctor.doctorName)
                            this.putExtra("doctorId", mDoctor.doctorId)
                            this.putExtra("type", order.patientsType)
                            this.putExtra("id", data.patients?.id)
                            this.putExtra("name", name)
                            this.putExtra("imAccount", mDoctor.identifier)
                        }, enter = false)
                        pop()
                    }
                }

                // Network failures only close the loading dialog and show the message, and the
                // form stays as filled in for a retry.
                override fun onFail(error: NetError) {
                    hideLoading()
                    toast(error.message ?: "")
                }

            })
    }

}
