/*
 * Lets the user create or edit one contact address. newInstance packs an optional Address into the
 * arguments, and initData unpacks it, or starts a blank one, and fills the form. The upload button
 * validates the fields, writes them back into that same Address and sends it with
 * changeUserAddress. The city field is filled either by the CityPicker or by a location lookup
 * that initData starts and onDestroyView stops, and currCity carries the last known city between
 * them. A successful save sets RESULT_OK as the fragment result and closes the page.
 */
package com.dorvino.phone.clinic.address

import android.app.Activity
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.dorvino.phone.R
import com.dorvino.phone.bean.Address
import com.dorvino.phone.bean.LocationInfo
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.LocationHelper
import com.dorvino.phone.tools.PhoneTextWatcher
import com.dorvino.phone.tools.isNotPhone
import com.dorvino.phone.tools.isNull
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocatedCity

class AddressEditorFragment : CommonFragment() {

    private lateinit var mCityPicker: CityPicker
    /**
     * Last city taken from the picker or from a location result, and handed to the picker as its
     * located city. It is null until either of those happens.
     */
    private var currCity: LocatedCity? = null

    companion object {

        fun newInstance(address: Address?): AddressEditorFragment {
            val fragment =
                    AddressEditorFragment()
            val bundle = Bundle()
            // A null address is stored as-is, and initData reads that as the add-new case.
            bundle.putParcelable("address", address)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Assigned in initData before any upload click can use it. It holds the passed address or a
     * fresh one, and the save path mutates it in place.
     */
    private lateinit var mAddress: Address

    override fun contentViewId(): Int {
        return R.layout.address_editor_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        getViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }

        mCityPicker = CityPicker.from(this)
        getViewById<TextView>(R.id.contactSite).setOnClickListener {
            val hotCities = ArrayList<HotCity>().apply {
                add(HotCity("北京", "北京", "101010100"))
                add(HotCity("上海", "上海", "101020100"))
                add(HotCity("广州", "广东", "101280101"))
                add(HotCity("深圳", "广东", "101280601"))
                add(HotCity("杭州", "浙江", "101210101"))
            }
            mCityPicker.setLocatedCity(currCity)
                    .setHotCities(hotCities)
                    .setOnPickListener(object: OnPickListener {
                        override fun onPick(position: Int, data: City) {
                            // The shown text is a leading space, then province, then city name.
                            // Upload later sends this exact text as contactSite.
                            getViewById<TextView>(R.id.contactSite).text = " ${data.province}${data.name}"
                            // Remembered so that reopening the picker shows the last pick as the
                            // located city.
                            currCity = LocatedCity(data.name, data.province, data.code)
                        }
                        override fun onLocate() {
                        }
                        override fun onCancel() {
                        }
                    }).show()
        }

        getViewById<EditText>(R.id.telV).addTextChangedListener(PhoneTextWatcher(getViewById(R.id.telV)))
    }

    override fun bindEvent() {
        getViewById<Button>(R.id.btnUpload).setOnClickListener {
            val userName = getViewById<EditText>(R.id.userNameV).text.toString()
            // Spaces are stripped before validation and sending, so "138 0000 0000" becomes
            // "13800000000".
            val tel = getViewById<EditText>(R.id.telV).text.toString().replace(" ","")
            val city = getViewById<TextView>(R.id.contactSite).text.toString()
            val address = getViewById<EditText>(R.id.contactAddress).text.toString()

            // Each check shows its message and aborts the click when it fails. Checks run in form
            // order, so only the first problem is reported.
            if (userName.isNull("请填写联系人姓名")) {
                return@setOnClickListener
            }

            if (tel.isNotPhone("请检查联系人电话")) {
                return@setOnClickListener
            }

            if (city.isNull("请选择联系地址")) {
                return@setOnClickListener
            }

            if (address.isNull("请填写详细地址")) {
                return@setOnClickListener
            }

          mAddress.run {
            // Falls back to an empty string when no user id is stored.
            userId = Config.SP.get("user_Id", "") as String
            contactName = userName
            // Any checked button other than sex0, including none at all, saves "1".
            contactSex = if (getViewById<RadioGroup>(R.id.sexGroup).checkedRadioButtonId == R.id.sex0) "0" else "1"
            contactPhone = tel
            contactSite = city
            contactAddress = address
            // A checked box saves "0" and an unchecked one saves "1".
            isDefault = if (getViewById<CheckBox>(R.id.defaultAddress).isChecked) "0" else "1"
          }
          // The request is bound to the fragment's lifecycle, so its result is dropped once the
          // fragment goes away.
          Client.dataApi.changeUserAddress(mAddress).compose(bindToLifecycle())
              .compose(RxUtils.applySchedulers())
              .subscribe(object : XSubscriber<BaseResult>() {

                  override fun onSuccess(data: BaseResult) {
                      if (data.isSuccess) {
                          // Set before pop so the caller receives it when this page closes.
                          setFragmentResult(Activity.RESULT_OK, Bundle())
                          pop()
                      } else {
                          // On a refusal from the server, the page stays open with the form as
                          // entered and shows the returned message.
                          toast(data.msg)
                      }
                  }

                  override fun onFail(error: NetError) {
                      toast(error.message ?: "")
                  }

              })
        }

    }

    override fun initData() {
      // A missing or null argument means a new address. The title is chosen from this value, not
      // from mAddress.
      val data = arguments?.getParcelable<Address>("address")
      mAddress = data ?: Address()

      getViewById<TextView>(R.id.pageTitle).text = if (data != null) "修改地址" else "新增地址"
      getViewById<EditText>(R.id.userNameV).setText(mAddress.contactName)
      getViewById<EditText>(R.id.telV).setText(mAddress.contactPhone)
      getViewById<TextView>(R.id.contactSite).text = mAddress.contactSite
      getViewById<EditText>(R.id.contactAddress).setText(mAddress.contactAddress)
      // Only contactSex "0" selects sex0; null or any other value selects sex1.
      getViewById<RadioGroup>(R.id.sexGroup).check(if (TextUtils.equals("0", mAddress.contactSex)) R.id.sex0 else R.id.sex1)
      getViewById<CheckBox>(R.id.defaultAddress).isChecked = mAddress.defaultAddress()
      // Location is requested on every open, including edits. The loading indicator stays up until
      // the first result arrives; if the service is off, only a toast is shown.
      if (Config.Location.isLocServiceEnable) {
          LocationHelper.start(locationListener)
          showLoading("正在获取当前位置")
      } else {
          toast("请检查开启位置开关以及位置信息相关权限是否允许")
      }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the location updates that initData started, so the listener no longer touches this
        // view.
        LocationHelper.stop(locationListener)
    }

    private val locationListener = LocationHelper.buildListener(object : ISimpleCallback<LocationInfo> {
        override fun result(data: LocationInfo) {
            // Results are posted to uiHandler so that the view changes run on its thread.
            uiHandler.post {
                hideLoading()
                // An existing or already picked city is kept, and only an empty field is filled.
                // The filled text joins province and city name with no leading space, unlike the
                // picker's text.
                if (TextUtils.isEmpty(getViewById<TextView>(R.id.contactSite).text)) {
                    getViewById<TextView>(R.id.contactSite)?.text = "${data.province}${data.cityName}"
                }
                // currCity is updated even when the field is kept, with an empty code because none
                // is taken from the location data here.
                currCity = LocatedCity(data.cityName, data.province, "")
            }

        }
    })

}
