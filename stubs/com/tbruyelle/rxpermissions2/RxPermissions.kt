// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), written from the app's callers:
// request runtime permissions through the activity's result registry and emit whether all were
// granted (true at once when they already are).
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        val granted = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) Observable.just(true) else Observable.create { emitter ->
            var launcher: ActivityResultLauncher<Array<String>>? = null
            launcher = activity.activityResultRegistry.register(
                "rxpermissions#" + keys.incrementAndGet(),
                ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher?.unregister()
                emitter.onNext(permissions.all { result[it] == true })
                emitter.onComplete()
            }
            launcher.launch(arrayOf(*permissions))
        }
    }

    private companion object {
        val keys = AtomicInteger()
    }
}
