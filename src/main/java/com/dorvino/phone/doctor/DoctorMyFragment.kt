/*
 * Shows a doctor's personal page: head image, name, order count and amount, plus entries to share,
 * settings, app remarks, a service phone dialer and logout. newInstance puts the Doctor into the
 * arguments, and initView reads it back into the doctor field. initData then uses that field to
 * fetch the order figures. The order-statistics entry is wired only after that fetch succeeds.
 */
package com.dorvino.phone.doctor

import android.Manifest
import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.base.AppManager
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.jpush.im.android.api.JMessageClient

import com.dorvino.phone.R
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.bean.DoctorCountResult
import com.dorvino.phone.clinic.my.AppRemarkFragment
import com.dorvino.phone.clinic.my.SettingFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.share.ShareFragment

class DoctorMyFragment : CommonFragment() {

    companion object {
        /**
         * Serializes the Doctor under the key "data", which is the key initView reads it back
         * from.
         */
        fun newInstance(data: Doctor): DoctorMyFragment {
            val fragment = DoctorMyFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }


    private lateinit var doctor: Doctor
    /**
     * Reuses the same mipmap for both Options arguments, and these options are passed to
     * loadCircle for the head view.
     */
    private val option = ILoader.Options(R.mipmap.my_headimg, R.mipmap.my_headimg)


    override fun contentViewId(): Int = R.layout.doctor_my_fragment

    override fun swipeBackEnable(): Boolean = true

    override fun initView(savedInstanceState: Bundle?) {

        // The stored nickname falls back to the account name
        requireView().findViewById<TextView>(R.id.userAccountV).text = Config.SP.get("nickname", Config.SP.get("account", "") as String) as String

        // Without a Doctor argument the method returns here. In that case the image, name and the
        // three navigation listeners are never set, and the doctor field stays uninitialized.
        val doctor: Doctor? = arguments?.getSerializable("data") as? Doctor
        if (doctor == null) return
        this.doctor = doctor

        // A null icon URL is passed as an empty string rather than null.
        ILFactory.getLoader().loadCircle(this.doctor.doctorIcon ?: "", requireView().findViewById<ImageView>(R.id.headView), option)

        // Overwrites the stored nickname set above. The stored value therefore remains visible
        // only when no Doctor argument exists.
        requireView().findViewById<TextView>(R.id.userAccountV).text = this.doctor.doctorName

        requireView().findViewById<TextView>(R.id.btnShare).setOnClickListener {
            start(ShareFragment())
        }

        requireView().findViewById<TextView>(R.id.settingBtn).setOnClickListener {
            start(SettingFragment())
        }

        requireView().findViewById<TextView>(R.id.appRemark).setOnClickListener {
            start(AppRemarkFragment())
        }


    }

    override fun bindEvent() {

        requireView().findViewById<TextView>(R.id.btnService).setOnClickListener {
            // The subscriber receives whether CALL_PHONE was granted. Only a grant leads to
            // opening the dialer.
            rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe {
                if (it)
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call itself.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:12345678900")
                        startActivity(intent)
                    } catch (e: Exception) {
                        toast("未发现拨号功能")
                    }
                else toast("权限未许可无法使用！")
            }

        }

        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("您是否确认退出软件")
                    .setNegativeButton("取消") { dialog, which -> }
                    .setPositiveButton("确认") { dialog, which ->
                        JMessageClient.logout()
                        // Clears the stored user id after the messaging logout and before the app
                        // exits.
                        Config.SP.put("user_Id", "")
                        AppManager.appExit(context)
                    }
                    .show()


        }
    }

    override fun initData() {

        // Reads the lateinit doctor field. It therefore relies on initView having already found a
        // Doctor argument, otherwise the access throws.
        Client.dataApi.selectPatientsByDoctorId(doctor.doctorId, "")
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<DoctorCountResult>() {
                    override fun onSuccess(data: DoctorCountResult) {
                        if (data.isSuccess) {
                            // A missing data payload shows an empty string instead of null.
                            requireView().findViewById<TextView>(R.id.orderTotal).text = data.data?.orderTotal
                                    ?: ""
                            requireView().findViewById<TextView>(R.id.orderAmount).text = data.data?.orderAmount
                                    ?: ""

                            // The order entry gets its listener only on a successful response, so
                            // it does nothing until then.
                            requireView().findViewById<LinearLayout>(R.id.btnOrder).setOnClickListener {
                                val orderAmount = data.data?.orderAmount ?: ""
                                val total = data.data?.orderTotal ?: ""
                                start(DoctorStatisticsMainFragment.newInstances(orderAmount, total, doctor.doctorId))
                            }
                        }

                    }

                    // Any network failure just shows the error message, and the figures keep
                    // whatever the layout holds.
                    override fun onFail(error: NetError) {
                        toast(error.message)
                    }
                })

    }

}
