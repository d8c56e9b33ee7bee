// Stand-in for zxy Tiny image compression, written from the app's callers: decodes each source
// scaled down to a bounded size (honouring EXIF rotation) and writes a reduced-quality JPEG into the
// app's cache dir. Needs Tiny.getInstance().init(application) first.
package com.zxy.tiny

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.zxy.tiny.common.BatchFileResult
import com.zxy.tiny.common.FileResult
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger

class Tiny private constructor() {
    private var context: Context? = null
    private val counter = AtomicInteger()

    fun init(application: Application) {
        context = application.applicationContext
    }

    fun source(path: String) = FileSource(path)

    fun source(paths: Array<String>) = BatchSource(paths)

    /**
     * In this stub the options are fixed at quality 76 and a longest side of 1280 px, and the
     * caller cannot change them. In Tiny, FileCompressOptions has public fields that the caller
     * sets.
     */
    class FileCompressOptions {
        internal val quality = 76
        internal val maxSide = 1280
    }

    inner class FileSource internal constructor(private val path: String) {
        fun asFile() = FileEngine(path)
    }

    inner class BatchSource internal constructor(private val paths: Array<String>) {
        fun batchAsFile() = BatchFileEngine(paths)
    }

    inner class FileEngine internal constructor(private val path: String) {
        private var options = FileCompressOptions()

        fun withOptions(options: FileCompressOptions) = apply { this.options = options }

        /** Compresses on the calling thread. */
        fun compressSync() = FileResult(compress(path, options))
    }

    inner class BatchFileEngine internal constructor(private val paths: Array<String>) {
        private var options = FileCompressOptions()

        fun withOptions(options: FileCompressOptions) = apply { this.options = options }

        /** Compresses every source on the calling thread. */
        fun batchCompressSync() = BatchFileResult(paths.mapNotNullTo(ArrayList()) { compress(it, options) })
    }

    private fun compress(path: String, options: FileCompressOptions): String? {
        val ctx = context ?: throw IllegalStateException("call Tiny.getInstance().init(application) first")
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= options.maxSide) sample *= 2
            var bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return null
            val scale = options.maxSide.toFloat() / maxOf(bitmap.width, bitmap.height)
            val matrix = Matrix()
            if (scale < 1f) matrix.postScale(scale, scale)
            val degrees = ExifInterface(path).rotationDegrees
            if (degrees != 0) matrix.postRotate(degrees.toFloat())
            if (!matrix.isIdentity) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
            val dir = File(ctx.cacheDir, "tiny").apply { mkdirs() }
            val out = File(dir, "${System.currentTimeMillis()}_${counter.incrementAndGet()}.jpg")
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, it) }
            out.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private val instance = Tiny()

        @JvmStatic
        fun getInstance(): Tiny = instance
    }
}
