/*
 * Fetches banner images and paged knowledge lists on a new thread and delivers the results to
 * KnowledgeFragment on the main thread, with each request bound to the fragment's lifecycle. Both
 * requests send the stored location. Results reach the view only through getV()?, so nothing is
 * called on it when getV() returns null.
 */
package com.dorvino.phone.clinic.knowledge.present

import android.majiaqi.lib.common.present.XPresent
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.ToastHelper
import android.text.TextUtils

import androidx.collection.ArrayMap

import com.dorvino.phone.bean.KnowledgeResult
import com.dorvino.phone.clinic.knowledge.KnowledgeFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.ADResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class KnowledgePresent : XPresent<KnowledgeFragment>() {
    fun loadAd() {
        val location = Config.SP.get("location", "") as String
        Client.dataApi
                .getClinicAd(location)
                .compose(getV()?.bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : XSubscriber<ADResult>() {
                    override fun onSuccess(t: ADResult) {
                        // Splits the comma-separated list and drops empty pieces, e.g.
                        // a.jpg,,b.jpg, gives [a.jpg, b.jpg]. An empty string gives an empty list,
                        // which bannerConfig turns into one blank page.
                        val images = t.adImg.split(",").filter { !TextUtils.isEmpty(it) }
                        // Stored in Config.AD before bannerConfig runs, because bannerConfig reads
                        // the images from there.
                        Config.AD.bannerData = images
                        getV()?.bannerConfig()
                    }

                    override fun onFail(error: NetError) {
                        getV()?.toast(error.message ?: "")
                    }

                })

    }

    fun queryKnowledge(key: String, page: Int) {
        val location = Config.SP.get("location", "") as String
        val params = ArrayMap<String, Any>()
        params["userId"] = Config.SP.get("user_Id", "") as String
        params["location"] = location
        // The fragment's page counter is sent as index, with a fixed size of 10 items per page.
        params["index"] = page
        params["size"] = 10
        params["search"] = key
        Client.dataApi.getKnowInfoList(params)
                .compose(getV()?.bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : XSubscriber<KnowledgeResult>() {
                    override fun onSuccess(t: KnowledgeResult) {
                        // a full page suggests more items may follow
                        val enable = t.data.size >= 10
                        getV()?.showData(t.data, enable)
                    }

                    override fun onFail(error: NetError) {
                        // Order matters because showData reads the page before finishLoad steps it
                        // back. After a failed load of page 2, showData sees 2 and appends
                        // nothing, then page returns to 1. A failed first page clears the list
                        // instead.
                        getV()?.showData(ArrayList(), true)
                        ToastHelper.DEFAULT.show(error.message)
                        getV()?.finishLoad()
                    }

                })
    }
}
