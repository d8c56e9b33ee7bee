/*
 * Loads home screen content through two chained requests for the saved location. The clinic ad
 * reply is split into banner image strings in Config.AD.bannerData, then getIsRecommendSeries is
 * requested. Its result refreshes mHomeVideoAdapter and calls bannerConfig, which runs after
 * bannerData is set. The init flag is cleared on both success and failure.
 */
package com.dorvino.phone.clinic.home.present

import android.majiaqi.lib.common.present.XPresent
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber

import android.text.TextUtils

import com.dorvino.phone.bean.ClassVideoResult
import com.dorvino.phone.clinic.home.HomeFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.ADResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomePresent : XPresent<HomeFragment>() {

    fun loadData() {
        val location = Config.SP["location", ""] as String
        val observable =
            Client.dataApi.getClinicAd(location).compose<ADResult>(v?.bindToLifecycle<ADResult>())
                .flatMap { config ->
                    val list = mutableListOf<String>()
                    // Empty pieces are dropped, so "a.jpg,,b.jpg" yields two entries and an empty
                    // adImg yields an empty list.
                    config.adImg.split(",").filterNot { TextUtils.isEmpty(it) }.forEach { list.add(it) }
                    // The banner list is replaced before the second request, so it stays updated
                    // even if that request then fails.
                    Config.AD.bannerData = list
                    Client.dataApi.getIsRecommendSeries(location)
                }
        // subscribeOn applies to the whole upstream chain, so both requests run on a new thread
        // and results arrive on the main thread.
        observable.compose<ClassVideoResult>(v?.bindToLifecycle<ClassVideoResult>())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : XSubscriber<ClassVideoResult>() {
                override fun onSuccess(data: ClassVideoResult) {
                    v?.mHomeVideoAdapter?.refresh(data.data)
                    v?.bannerConfig()
                    v?.init = false
                }

                override fun onFail(error: NetError) {
                    v?.init = false
                    v?.toast(error.message ?: "")
                }
            })
    }

}
