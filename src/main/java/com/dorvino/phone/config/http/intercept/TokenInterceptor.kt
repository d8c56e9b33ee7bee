/*
 * Retries a request once with a fresh cookie when the server reports a login timeout. intercept
 * sends the request and isTokenExpired peeks at the JSON body. On expiry, getNewToken logs in
 * again through a separate OkHttpClient using the stored account and password, saves the returned
 * cookie and hands it back for the retry.
 */
package com.dorvino.phone.config.http.intercept

import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.network.client.interceptor.LogInterceptor
import android.majiaqi.lib.tools.other.GsonUtils
import androidx.collection.ArrayMap
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class TokenInterceptor : Interceptor {

    private val tag = "TokenInterceptor"
    private val mediaType = MediaType.parse("application/json; charset=utf-8")

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val proceed = chain.proceed(request)
        // 检测是否token失效
        if (isTokenExpired(proceed)) {
            // The first response is closed before the second proceed, since only the retried
            // response is returned.
            proceed.close()
            // 获取新cookie
            val newToken = getNewToken()

            // The cookie header replaces any existing one. The retried response is not checked
            // again, so renewal happens at most once per call.
            val newRequest = chain.request()
                .newBuilder()
                .header("cookie", newToken)
                .build()
            // 使用新的请求头执行请求
            return chain.proceed(newRequest)
        }
        return proceed
    }

    /**
     * 根据Response，判断Token是否失效
     */
    private fun isTokenExpired(response: Response): Boolean {
        // Only 2xx responses are inspected. A missing body or a parse failure falls into the empty
        // catch and counts as not expired.
        try {
            if (response.isSuccessful) {
                val source = response.body()!!.source()
                // Buffers the whole body, and the clone below reads a copy, so the caller can
                // still consume the original bytes.
                source.request(Long.MAX_VALUE)
                val buffer = source.buffer()
                var charset = Charset.forName("UTF-8")
                val contentType = response.body()!!.contentType()
                if (contentType != null) {
                    charset = contentType.charset(charset)
                }
                val body = buffer.clone().readString(charset!!)
                val result = GsonUtils.fromJson(body, BaseResult::class.java)
                if (result != null && result.isTimeOutLogin) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    @Throws(IOException::class)
    private fun getNewToken(): String {
        //重写获取请求token  自动获取新token
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(LogInterceptor())
            .build()

        val loginBody =
            ArrayMap<String, String?>().apply {
                put("username", Config.SP.get("account", "") as String)
                put("password", Config.SP.get("password", "") as String)
            }
        val paramsJOSN = GsonUtils.toJson(loginBody)

        val request = Request.Builder()
            .url(Client.login)
            .put(RequestBody.create(mediaType, paramsJOSN))
            .addHeader("Content-Type", "application/json;charset=utf-8")
            .addHeader("Connection", "keep-alive")
            .build()

        val response = client.newCall(request).execute()

        val cookie = response.headers("set-cookie")
        response.close()
        // When the login response sets no cookie, the stored cookie from AddCookieInterceptor is
        // returned for the retry instead.
        return if (cookie.isNotEmpty()) {
            SaveCookieInterceptor.encodeCookie(response.headers("set-cookie")).apply {
                SaveCookieInterceptor.saveCookie(request.url().toString(), request.url().host(), this)
            }.also {
                XLog.d(tag, "新cookie")
            }
        } else {
            AddCookieInterceptor.getCookie()
        }
    }
}
