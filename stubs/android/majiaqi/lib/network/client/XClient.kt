// Stand-in for android.majiaqi.lib XClient: builds Retrofit 2.9 clients (Gson converter, RxJava 2
// call adapter when useRx) on OkHttp 3, one per base url. Written from the app's callers.
package android.majiaqi.lib.network.client

import android.majiaqi.lib.network.client.interceptor.LogInterceptor
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class XClient private constructor() {
    private val retrofits = HashMap<String, Retrofit>()
    private val interceptors = ArrayList<Interceptor>()

    /** Adds an interceptor to the shared client; it takes effect when added before the first getRetrofit. */
    fun addInterceptor(interceptor: Interceptor): XClient = apply { interceptors.add(interceptor) }

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(LogInterceptor())
            .apply { interceptors.forEach { addInterceptor(it) } }
            .build()
    }

    @Synchronized
    fun getRetrofit(baseUrl: String, useRx: Boolean): Retrofit {
        val key = "$baseUrl#$useRx"
        return retrofits.getOrPut(key) {
            val builder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
            if (useRx) builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            builder.build()
        }
    }

    companion object {
        private val INSTANCE = XClient()

        @JvmStatic
        fun getInstance(): XClient = INSTANCE

        /** Requests on the io scheduler, results on the main thread. */
        @JvmStatic
        fun <T> getScheduler(): FlowableTransformer<T, T> = FlowableTransformer {
            it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
