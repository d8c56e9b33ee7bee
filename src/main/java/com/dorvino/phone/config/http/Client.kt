/*
 * Builds the shared Retrofit service with token renewal, plus helpers for request bodies and
 * threading. The Api instance is created on first use of dataApi, and callers wrap its Flowables
 * with observe to get XClient's scheduler transformer.
 */
package com.dorvino.phone.config.http

import android.majiaqi.lib.network.client.XClient
import android.majiaqi.lib.tools.other.GsonUtils
import androidx.collection.ArrayMap
import com.dorvino.phone.base.App
import com.dorvino.phone.config.http.intercept.TokenInterceptor
import io.reactivex.Flowable
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody

object Client {

    val login: String = App.buildBaseUrl() + "/login"

    /**
     * Runs once. The TokenInterceptor is registered on the XClient singleton before the Retrofit
     * instance is requested.
     */
    val dataApi: Api by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        XClient.getInstance().addInterceptor(TokenInterceptor())
        XClient.getInstance().getRetrofit(App.buildBaseUrl(), true).create(Api::class.java)
    }

    /**
     * 处理json请求
     */
    fun responseBodyJsonFnc(params: Any): RequestBody =
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(params))

    /**
     * Each map entry becomes one form field, and an empty map yields an empty form.
     */
    fun responseBodyFromFnc(params: ArrayMap<String, String>): FormBody {
        //创建表单请求体
        val formBody = FormBody.Builder()
        for (entry in params.entries) {
            formBody.add(entry.key, entry.value)
        }
        return formBody.build()
    }

    fun <T> observe(observable: Flowable<T>): Flowable<T> = observable.compose(XClient.getScheduler())

    var pageSize = 10
        private set
}
