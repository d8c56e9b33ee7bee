/*
 * Compresses an image with Tiny when the Flowable is subscribed and emits the output path,
 * blocking the subscribing thread while it runs.
 */
package com.dorvino.phone.im

import android.text.TextUtils
import com.zxy.tiny.Tiny
import com.zxy.tiny.common.FileResult
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class CompressOnSubscribe(
    private val filePath: String
) : FlowableOnSubscribe<String> {
    override fun subscribe(emitter: FlowableEmitter<String>) {
        // An empty path emits an empty string instead of failing, so having no image still reaches
        // downstream as a value.
        if (TextUtils.isEmpty(filePath)) {
            emitter.onNext("")
        } else {
            val result: FileResult = Tiny.getInstance()
                .source(filePath)
                .asFile()
                .withOptions(Tiny.FileCompressOptions())
                .compressSync()
            // A null outfile becomes an empty string so that one check covers both cases.
            val outFile = result.outfile ?: ""
            if (TextUtils.isEmpty(outFile)) {
                emitter.onError(Exception("发送失败,图片压缩出问题了"))
            } else {
                emitter.onNext(outFile)
            }
        }
    }
}
