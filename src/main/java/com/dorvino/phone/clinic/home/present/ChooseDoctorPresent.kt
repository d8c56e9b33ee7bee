/*
 * Loads the doctor list for the location saved in Config.SP and a tongue flag, then hands the
 * outcome to ChooseDoctorFragment. queryDoctors sends one request bound to the fragment lifecycle,
 * ends the refresh on every outcome, and either refreshes mDoctorAdapter or shows a toast.
 */
package com.dorvino.phone.clinic.home.present

import android.majiaqi.lib.common.present.XPresent
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber

import com.dorvino.phone.clinic.home.order.ChooseDoctorFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.DoctorResult

class ChooseDoctorPresent : XPresent<ChooseDoctorFragment>() {

    fun queryDoctors(hasTongue: String) {
        // A missing location falls back to an empty string, which is still sent to getDoctorList.
        val location = Config.SP["location", ""] as String
        Client.observe(Client.dataApi.getDoctorList(location, hasTongue))
            .compose<DoctorResult>(v?.bindToLifecycle<DoctorResult>())
            .subscribe(object : XSubscriber<DoctorResult>() {
                override fun onSuccess(data: DoctorResult) {
                    v?.finishRefresh()
                    // An unsuccessful reply only toasts its msg, so mDoctorAdapter keeps the rows
                    // it already had.
                    if (data.isSuccess) {
                        v?.mDoctorAdapter?.refresh(data.doctors)
                    } else {
                        v?.toast(data.msg)
                    }
                }

                override fun onFail(error: NetError) {
                    // A null error message becomes an empty toast, and finishRefresh runs here as
                    // well as in onSuccess.
                    v?.toast(error.message ?: "")
                    v?.finishRefresh()
                }

            })
    }
}
