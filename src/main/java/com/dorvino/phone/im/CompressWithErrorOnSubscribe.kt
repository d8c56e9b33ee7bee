/*
 * Runs the same Tiny compression as CompressOnSubscribe, but a failed compression reports the
 * errorMessage the caller passed in; the work runs synchronously on the subscribing thread.
 */
package com.dorvino.phone.im

import android.text.TextUtils
import com.zxy.tiny.Tiny
import com.zxy.tiny.common.FileResult
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class CompressWithErrorOnSubscribe(
    private val filePath: String,
    private val errorMessage: String
) : FlowableOnSubscribe<String> {
    override fun subscribe(emitter: FlowableEmitter<String>) {
        // An empty path is not an error: downstream receives an empty string.
        if (TextUtils.isEmpty(filePath)) {
            emitter.onNext("")
        } else {
            val result: FileResult = Tiny.getInstance()
                .source(filePath)
                .asFile()
                .withOptions(Tiny.FileCompressOptions())
                .compressSync()
            // A null or empty outfile both lead to onError with errorMessage.
            val outFile = result.outfile ?: ""
            if (TextUtils.isEmpty(outFile)) {
                emitter.onError(Exception(errorMessage))
            } else {
                emitter.onNext(outFile)
            }
        }
    }
}
