package com.dorvino.phone.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits.XEmpty
import android.majiaqi.lib.tools.Kits.XKeyboard
import android.majiaqi.lib.tools.other.GsonUtils
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.dorvino.phone.R
import com.dorvino.phone.base.App
import com.dorvino.phone.base.BaseWebActivity
import com.dorvino.phone.bean.Area
import com.dorvino.phone.bean.Clinic
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.AreaResult
import com.dorvino.phone.response.ClinicResult
import com.dorvino.phone.tools.AppJsonFileReader
import com.dorvino.phone.tools.ImageFileUtil
import com.dorvino.phone.tools.isNotPhone
import com.dorvino.phone.tools.isNull
import com.lljjcoder.citypickerview.model.JsonArea
import com.lljjcoder.citypickerview.widget.CityPicker
import droidninja.filepicker.FilePickerConst
import kotlinx.android.synthetic.main.register_pos_fragment.*
import java.io.File

/**
 * Clinic registration form. initData parses the bundled area.json into jsonArea and then fetches
 * the server's open areas. The picker is built from only those provinces in area.json whose names
 * are in the open list, and a selection fills mProvince, mCityName and mDistrict. The licence
 * photo is chosen through chooseFile, and onActivityResult stores it in filesMap under the key
 * held in imgChooseType. upload checks the fields and stops at the first failure, then compresses
 * and Base64-encodes the photo, posts a Clinic, and on success passes the account, password,
 * identifier and name to the parent RegisterFragment.
 */
class RegisterClinic : BaseImageFragment() {
    override fun contentViewId(): Int {
        return R.layout.register_pos_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Stays null until the open-area request returns a non-empty list; the click guard on areas
     * stops show() from being reached before then.
     */
    var cityPicker: CityPicker? =null
    lateinit var jsonArea: JsonArea
    /**
     * Replaced only when the response reports success; otherwise it keeps its earlier value, which
     * starts as an empty list.
     */
    var areas: List<Area> = arrayListOf()
    var mProvince: String = ""
    var mCityName: String = ""
    var mDistrict: String = ""
    private var mobileCode: String = ""

    private fun initChooseCity() {
        showLoading("")
        Client.observe(Client.dataApi.getOpenArea())
            .compose(bindToLifecycle<AreaResult>())
            .subscribe(object : XSubscriber<AreaResult>() {

                override fun onSuccess(data: AreaResult) {
                    hideLoading()
                    if (data.isSuccess) {
                        areas = data.areas
                    }
                    if (XEmpty.check(areas)) {
                        toast("暂无开放的区域")
                    } else {
                        var openAreaNames: MutableList<String?> = mutableListOf()
                        // map is used here only for its side effect of copying every area name,
                        // nulls included, into openAreaNames.
                        areas.map { it -> openAreaNames.add(it.name) }
                        val original = jsonArea.dataList

                        // Only provinces are matched, by exact name. If just one open province
                        // matches, the picker lists that province with all of its cities and
                        // districts from area.json.
                        val filtered = original.filter { openAreaNames.contains(it.name) }

                        //设置数据
                        cityPicker = CityPicker.Builder(context)
                            .textSize(20)
                            .titleTextColor("#333333")
                            .backgroundPop(0)
                            .textColor(Color.parseColor("#333333"))
                            .provinceCyclic(false)
                            .cityCyclic(false)
                            .districtCyclic(false)
                            .visibleItemsCount(5)
                            .itemPadding(10)
                            .confirTextColor("#333333")
                            .build(filtered)
                        cityPicker?.setOnCityItemClickListener(object :
                            CityPicker.OnCityItemClickListener {
                            // Indices 0, 1 and 2 are read as province, city and district, so the
                            // picker must deliver three values.
                            override fun onSelected(vararg citySelected: String) {

                                //省份
                                mProvince = citySelected.get(0)
                                //城市
                                mCityName = citySelected.get(1)
                                //地区
                                mDistrict = citySelected.get(2)

                                // The three parts are joined with no separator before being shown
                                // on the button.
                                val address = citySelected.get(0) +
                                        citySelected.get(1) +
                                        citySelected.get(2)
                                cityChooseBtn.setText(address)
                            }

                            override fun onCancel() {

                            }

                        })

                    }
                }

                // On failure areas keeps its previous contents, so the city button keeps showing
                // the "no open areas" toast.
                override fun onFail(error: NetError) {
                    hideLoading()
                    toast(error.message ?: "")
                }

            })
    }

    override fun bindEvent() {
        xieYi.setOnClickListener {
            // Opens the agreement page in BaseWebActivity, with the title passed as pageName and a
            // URL built from App.buildBaseUrl().
            val intent = Intent(context, BaseWebActivity::class.java)
            intent.putExtra("pageName", "「诊室之家」用户协议")
            intent.putExtra("url", App.buildBaseUrl() + "/port/getAgreement")
            startActivity(intent, false)
        }
    }

    override fun initData() {
        // jsonArea must be assigned before initChooseCity runs, because its success callback reads
        // this lateinit field.
        val str = AppJsonFileReader.getJson(context, "area.json")
        jsonArea = GsonUtils.fromJson(str, JsonArea::class.java)
        initChooseCity()

        //城市选择
        cityChooseBtn.setOnClickListener(View.OnClickListener {
            if (XEmpty.check(areas)) {
                toast("暂未获取到开放地区")
                return@OnClickListener
            }
            XKeyboard.hideKeyboard(addressView)
            cityPicker?.show()
        })


        imgLink1.setOnClickListener() {
            // Sets the key under which onActivityResult files the picked image and chooses which
            // preview to update.
            imgChooseType = "imgLink1"
            chooseFile()
        }
        btnUpload.setOnClickListener {
            upload()
        }
    }

    private fun showCountDown(countDown: Boolean) {

    }

    private fun upload() {
        var mDoctorView = doctorNameView.text.toString()
        val mClinicName = clinicNameView.text.toString()
        // The province id is found by matching mProvince against the open area names. With no
        // selection or no match it becomes "", and the area check below fails.
        val provineId =
            mProvince.let { areas?.firstOrNull { it1 -> TextUtils.equals(it1?.name, it) }?.id }
                ?: ""
        val mAddressView = addressView.text.toString()
        val mPasswordView = userPasswordV.text.toString()
        val mConPasswordView = passwordConfirmV.text.toString()
        val mAccountV = userAccountV.text.toString()
        if (isNull(mDoctorView, "请填写姓名")) {
            return
        }
        if (isNull(mClinicName, "请填写诊所名称")) {
            return
        }
        if (isNull(provineId, "请选择所在地区")) {
            return
        }
        if (isNull(mAddressView, "请填写诊所地址")) {
            return
        }
        if (isNull(mPasswordView, "请填写登录密码")) {
            return
        }
        // Five characters are rejected and six are accepted.
        if (mPasswordView.length < 6) {
            toast("请设置6位以上的密码")
            return
        }
        if (!TextUtils.equals(mPasswordView, mConPasswordView)) {
            toast("密码不一致")
            return
        }
      // With no licence image chosen the path is "", which the next check rejects.
      var mImgLink:String =   filesMap.get("imgLink1")?.absolutePath ?: ""
        if (isNull(mImgLink, "请上传医疗机构许可证")) {
            return
        }
        // The phone number is checked only after the image, so an empty form reports the name
        // first and the phone last.
        if (isNotPhone(mAccountV, "请填检查手机号码")) {
            return
        }

        if (!ruleBtn.isChecked) {
            toast("请同意诊室之家协议")
            return
        }
        compressSync(mImgLink, "医疗机构许可证压缩异常")
            .flatMap<ClinicResult> {
                val clinic: Clinic = Clinic()
                clinic.name = mDoctorView
                clinic.clinicName = mClinicName
                clinic.location = provineId
                clinic.address = mAddressView
                clinic.password = mPasswordView
                clinic.medicalLicense =
                    if (TextUtils.isEmpty(it)) "" else ImageFileUtil.encodeBase64File(
                        it
                    )
                clinic.mobile = mAccountV
                // The verification code is always sent empty.
                clinic.mobileCode = ""

                clinic.province = mProvince
                clinic.cityName = mCityName
                clinic.district = mDistrict

                // The request is built inside flatMap, so it runs only after compression has
                // emitted.
                Client.dataApi.clinicRegister(clinic)
            }
            .compose(bindToLifecycle<ClinicResult>())
            .compose(RxUtils.applySchedulers<ClinicResult>())
            .subscribe(object : XSubscriber<ClinicResult>() {
                override fun onSuccess(data: ClinicResult) {
                    if (data.isSuccess) {
                        // The result goes only to a RegisterFragment parent. Under any other
                        // parent a successful response does nothing visible, and a missing
                        // identifier is passed as "".
                        val p = parentFragment

                        if (p is RegisterFragment) {
                            p.registerFinish(mAccountV, mPasswordView, data.clinic?.identifier ?: "", mDoctorView)

                        }
                    } else {
                        toast(data.msg)
                    }
                }

                override fun onFail(error: NetError) {
                    toast(error.message ?: "")
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only photo-picker results with RESULT_OK and a non-null intent are handled; an empty
        // selection list returns without changes.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    var stringArrayListExtra = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    if (XEmpty.check(stringArrayListExtra)) {
                        return
                    }
                    // Only the first selected photo is kept, replacing any earlier file stored
                    // under the same key.
                    var path = stringArrayListExtra!!.get(0)
                    filesMap.set(imgChooseType, File(path))
                    // Only the "imgLink1" key has a preview; a file stored under any other key
                    // gets no image shown.
                    when (imgChooseType) {
                        "imgLink1" -> ILFactory.getLoader().loadFile(imgLink1, File(path), option)
                    }
                }
            }
        }
    }
}
