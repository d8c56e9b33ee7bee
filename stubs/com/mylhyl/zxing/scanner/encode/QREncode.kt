// Stand-in for mylhyl zxingscanner's QR encoder, written from the app's caller (share/ShareFragment.kt):
// the Builder collects the options and encodeAsBitmap() hands the work on to zxing core's QRCodeWriter.
package com.mylhyl.zxing.scanner.encode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.qrcode.QRCodeWriter

class QREncode private constructor(
    private val contents: String,
    private val size: Int,
    private val color: Int,
    private val margin: Int
) {
    /** A [size]×[size] bitmap: modules in the chosen colour on white. */
    fun encodeAsBitmap(): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to margin)
        val matrix = QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints)
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) pixels[y * w + x] = if (matrix.get(x, y)) color else Color.WHITE
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
    }

    class Builder(context: Context) {
        private var contents = ""
        private var size = 400
        private var color = Color.BLACK
        private var margin = 4
        private var type = ParsedResultType.TEXT

        fun setColor(color: Int) = apply { this.color = color }

        fun setMargin(margin: Int) = apply { this.margin = margin }

        /** Plain TEXT is encoded as given. */
        fun setParsedResultType(type: ParsedResultType) = apply { this.type = type }

        fun setContents(contents: String) = apply { this.contents = contents }

        fun setSize(size: Int) = apply { this.size = size }

        fun build() = QREncode(contents, size, color, margin)
    }
}
