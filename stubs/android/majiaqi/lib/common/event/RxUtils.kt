// Stand-in for android.majiaqi.lib RxUtils: RxJava 2 helpers, written from the app's callers.
package android.majiaqi.lib.common.event

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object RxUtils {
    /** Work on the io scheduler, results on the main thread. */
    @JvmStatic
    fun <T> applySchedulers(): FlowableTransformer<T, T> = FlowableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /** Emits the items one by one, one every [period] seconds, on the main thread. */
    @JvmStatic
    fun <T> interval(period: Long, items: List<T>): Flowable<T> =
        Flowable.zip(Flowable.fromIterable(items), Flowable.interval(period, period, TimeUnit.SECONDS),
            BiFunction<T, Long, T> { item, _ -> item })
            .observeOn(AndroidSchedulers.mainThread())
}
