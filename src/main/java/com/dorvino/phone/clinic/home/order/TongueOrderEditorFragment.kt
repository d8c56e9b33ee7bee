/*
 * Collects a patient's details and three image slots in a form, then submits them as a new order
 * for the doctor passed in the arguments. The factory stores that doctor, initData reads it back
 * into mDoctor, and upload and its success callback need it. Each image slot click records its key
 * in the inherited imgChooseType before opening the picker, and onActivityResult uses that key to
 * store the chosen file in filesMap and show the preview. On submit, the files are compressed on a
 * background thread, Base64-encoded, joined with commas into the order and posted. A successful
 * reply sends a chat event, starts WaitFragment with the order details and closes this page.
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.dorvino.phone.R
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.bean.Label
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
import com.dorvino.phone.widget.ios.OnItemClickListener
import com.zhouwei.mzbanner.MZBannerView
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zxy.tiny.Tiny

import droidninja.filepicker.FilePickerConst
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class TongueOrderEditorFragment : BaseImageFragment() {
    /**
     * Set only in initData and read with !! in upload and its success callback.
     */
    private var mDoctor: Doctor? = null
    private var mBannerView: MZBannerView<String>? = null

    companion object {
        /**
         * The doctor is stored under the key "doctor", which initData reads back, so both keys
         * must match.
         */
        fun newInstances(doctor: Doctor): TongueOrderEditorFragment {
            val fragment = TongueOrderEditorFragment()
            val bundle = Bundle()
            bundle.putSerializable("doctor", doctor)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun bannerConfig() {
        // With no configured banner data, a one-item list keeps the banner non-empty; otherwise
        // the shared config list itself is passed.
        val urls = if (Config.AD.bannerData.isEmpty()) mutableListOf("") else Config.AD.bannerData
        mBannerView?.setPages(urls, MZHolderCreator { HomeBannerHolder() })
        mBannerView?.setDuration(4000)
        // Called after setPages and setDuration, so paging runs over the pages just set.
        mBannerView?.start()
    }

    override fun initView(savedInstanceState: Bundle?) {
        //显示标题
        requireView().findViewById<TextView>(R.id.pageTitle).text = "基本信息"
        // The back button pops this fragment.
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        // Uses view? rather than requireView, so a missing view leaves mBannerView null and the ?.
        // calls in bannerConfig do nothing.
        mBannerView = view?.findViewById<MZBannerView<String>>(R.id.mBannerView)
        bannerConfig()
    }

    override fun bindEvent() {
        // upload strips every space from this field's text, so the order's mobile value has no
        // spaces.
        requireView().findViewById<EditText>(R.id.mobileView).addTextChangedListener(PhoneTextWatcher(requireView().findViewById<EditText>(R.id.mobileView)))
        // Each slot sets imgChooseType to its own key before chooseFile. onActivityResult uses
        // that key to pick the preview, and filesMap is keyed by it, so picking again for a slot
        // replaces that slot's earlier file.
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
        // The chosen label's id goes in the tag and its name in the text. upload reads the tag, so
        // the id is sent, and an untouched field gives "" and fails the gender check.
        requireView().findViewById<TextView>(R.id.genderView).setOnClickListener {
            showBottomSelectView(Config.Data.sex(), object : OnItemClickListener<Label> {
                override fun onItemResult(data: Label) {
                    requireView().findViewById<TextView>(R.id.genderView).tag = data.labelId
                    requireView().findViewById<TextView>(R.id.genderView).text = data.labelName
                }
            })
        }
        // The id is also kept in the tag, but upload reads the text, so the order gets the label
        // name here.
        requireView().findViewById<TextView>(R.id.shitSituationChoose).setOnClickListener {
            showBottomSelectView(Config.Data.shitSituation(), object : OnItemClickListener<Label> {
                override fun onItemResult(data: Label) {
                    requireView().findViewById<TextView>(R.id.shitSituationChoose).tag = data.labelId
                    requireView().findViewById<TextView>(R.id.shitSituationChoose).text = data.labelName
                }
            })
        }
        requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener { upload() }
    }

    override fun initData() {
        // A missing argument yields null and closes the page instead of leaving mDoctor unset.
        val doctor = arguments?.getSerializable("doctor") as Doctor?
        if (doctor == null) {
            pop()
        } else {
            mDoctor = doctor
        }
    }

    override fun contentViewId() = R.layout.tongue_order_editor_fragment

    override fun swipeBackEnable() = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only confirmed photo-picker results are handled; everything else ends after the super
        // call.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            // Only the first path is used: with ["/a.jpg", "/b.jpg"], only /a.jpg is stored for
            // the current slot.
            val paths: ArrayList<String>? = data.getStringArrayListExtra("SELECTED_PHOTOS")
            if (!Kits.XEmpty.check(paths)) {
                val firstPath = paths!![0]
                filesMap[imgChooseType] = File(firstPath)
                // Previews are loaded only for the three known keys.
                when (imgChooseType) {
                    "imgLink1" -> ILFactory.getLoader().loadFile(requireView().findViewById<AppCompatImageView>(R.id.imgLink1), File(firstPath), option)
                    "imgLink2" -> ILFactory.getLoader().loadFile(requireView().findViewById<AppCompatImageView>(R.id.imgLink2), File(firstPath), option)
                    "imgLink3" -> ILFactory.getLoader().loadFile(requireView().findViewById<AppCompatImageView>(R.id.imgLink3), File(firstPath), option)
                }
            }
        }
    }

    /**
     * Reads every form field, checks the required ones, builds an Order, then runs compression and
     * the upload as one Rx chain.
     */
    private fun upload() {
        val name = requireView().findViewById<EditText>(R.id.nameView).text.toString()
        val gender = requireView().findViewById<TextView>(R.id.genderView).tag?.toString() ?: ""
        val age = requireView().findViewById<EditText>(R.id.ageView).text.toString()
        // For example, "138 0013 8000" becomes "13800138000".
        val mobile = requireView().findViewById<EditText>(R.id.mobileView).text.toString().replace(" ", "")
        val address = requireView().findViewById<EditText>(R.id.addressView).text.toString()
        val shitSituation = requireView().findViewById<TextView>(R.id.shitSituationChoose).text.toString()
        val peeSituation = requireView().findViewById<EditText>(R.id.peeSituationView).text.toString()
        val highNormal = requireView().findViewById<EditText>(R.id.highNormalView).text.toString()
        val lowNormal = requireView().findViewById<EditText>(R.id.lowNormal).text.toString()
        val symptom = RegularUtils.replaceBlank(requireView().findViewById<EditText>(R.id.symptomView).text.toString())

        // Name, gender and age are checked in this order, and submission stops at the first check
        // that returns true; the strings are the prompts handed to isNull.
        if (isNull(name, "请填写患者姓名")) return
        if (isNull(gender, "请选择患者性别")) return
        if (isNull(age, "请填写患者年龄")) return

        // Files with an empty absolute path are dropped. If none remain, the user is prompted and
        // nothing is sent, so at least one image is required.
        val files = filesMap.values.filter { it.absolutePath.isNotEmpty() }
        if (Kits.XEmpty.check(files)) {
            toast("请上传至少一张图片")
            return
        }

        val order = Order()
        order.name = name
        order.gender = gender
        order.age = age
        order.mobile = mobile
        order.address = address
        order.shitSituation = shitSituation
        order.peeSituation = peeSituation
        order.highNormal = highNormal
        order.lowNormal = lowNormal
        order.symptom = symptom
        // Fixed to "0" and later passed on to the next screen as "type".
        order.patientsType = "0"
        // The cast assumes the stored "user_Id" preference is a String.
        order.clinicId = Config.SP.get("user_Id", "") as String
        order.doctorId = mDoctor!!.doctorId

        // Hidden again in both onSuccess and onFail.
        showLoading("提交中,请稍候")
        Flowable
                .create<MutableList<String>>({ emitter ->
                    val result: MutableList<String>
                    // batchCompressSync blocks, which is why it runs inside the Flowable
                    // subscribed on a new thread. A null compression result becomes an empty list.
                    if (!Kits.XEmpty.check(filesMap)) {
                        val sourcePaths = files.map { it.absolutePath }.toTypedArray()
                        result = Tiny.getInstance()
                                .source(sourcePaths)
                                .batchAsFile()
                                .withOptions(Tiny.FileCompressOptions())
                                .batchCompressSync()
                                ?.outfiles ?: ArrayList()
                    } else result = ArrayList()
                    // Emits one list, which flatMap turns into the network call.
                    emitter.onNext(result)
                }, BackpressureStrategy.ERROR)
                .flatMap<PatientResult> { paths ->
                    if (Kits.XEmpty.check(paths)) {
                        // With no compressed paths, the order is sent with an empty image field.
                        order.tongueImg = ""
                    } else {
                        // Each file's Base64 text is followed by a comma, and the last comma is
                        // cut: for two files "A" and "B", "A,B," becomes "A,B".
                        val builder = StringBuilder()
                        paths.forEach { path ->
                            builder.append(ImageFileUtil.encodeBase64File(path))
                            builder.append(",")
                        }
                        order.tongueImg = builder.substring(0, builder.length - 1).toString()
                    }
                    // The returned Flowable of PatientResult is what the rest of the chain
                    // observes.
                    Client.dataApi.createPatients(order)
                }
                .compose(bindToLifecycle<PatientResult>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : XSubscriber<PatientResult>() {
                    override fun onSuccess(data: PatientResult) {
                        hideLoading()
                        // The server message is shown whether or not the result is a success.
                        toast(data.msg)
                        if (data.isSuccess) {
                            // Falls back to "" when the reply has no patients object.
                            val orderId = data.patients?.orderId ?: ""
                            // Notifies the doctor's identifier about the new order before leaving
                            // this page.
                            JEvent.pushClinicCreateOrder(mDoctor!!.identifier, name, orderId)
                            // The extras carry the order, doctor and patient details that the next
                            // screen receives.
                            val intent = Intent(context, WaitFragment::class.java)
                            intent.putExtra("orderId", orderId)
                            intent.putExtra("doctorName", mDoctor!!.doctorName)
                            intent.putExtra("doctorId", mDoctor!!.doctorId)
                            intent.putExtra("type", order.patientsType)
                            intent.putExtra("id", data.patients?.id)
                            intent.putExtra("name", name)
                            intent.putExtra("imAccount", mDoctor!!.identifier)

                            startActivity(intent, false)
                            // Closes this form after starting the next screen, so going back skips
                            // the submitted form.
                            pop()
                        }
                    }

                    // Hides the loading view and shows the error message, or empty text when there
                    // is none.
                    override fun onFail(error: NetError) {
                        hideLoading()
                        toast(error.message ?: "")
                    }
                })
    }
}
