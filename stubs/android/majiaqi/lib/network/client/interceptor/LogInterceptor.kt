// Stand-in for android.majiaqi.lib LogInterceptor: an OkHttp 3 interceptor that logs each
// request and its response code and time. Written from the app's callers.
package android.majiaqi.lib.network.client.interceptor

import android.majiaqi.lib.log.XLog
import okhttp3.Interceptor
import okhttp3.Response

class LogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        XLog.d(TAG, "--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        val ms = (System.nanoTime() - start) / 1_000_000
        XLog.d(TAG, "<-- ${response.code()} ${request.url()} (${ms}ms)")
        return response
    }

    private companion object {
        const val TAG = "XClient"
    }
}
