/*
 * Reads files whole into memory and returns them as Base64 text, either from a path or from a
 * File. It also decodes an image on a background thread and logs its path, size and pixel
 * dimensions. The methods share no state, and the encoders pass any I/O exception on to the
 * caller.
 */
package com.dorvino.phone.tools

import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import java.io.File
import java.io.FileInputStream

object ImageFileUtil {
    @Throws(Exception::class)
    fun encodeBase64File(path: String): String {
        var inputFile = File(path)
        var inputStream = FileInputStream(inputFile)
        // The buffer is sized from the file length and filled by a single read before encoding
        // with Base64.DEFAULT.
        var buffer = ByteArray(inputFile.length().toInt())
        inputStream.read(buffer)
        inputStream.close()
        return Base64.encodeToString(buffer, Base64.DEFAULT)
    }

    @Throws(Exception::class)
    fun encodeBase64File(file: File): String {
        var inputStream = FileInputStream(file)
        var buffer = ByteArray(file.length().toInt())
        inputStream.read(buffer)
        inputStream.close()
        return Base64.encodeToString(buffer, Base64.DEFAULT)
    }

    /**
     * Returns at once, because decoding and logging run on a new thread. If the file cannot be
     * decoded, bitmap is null and the dimensions are logged as "null".
     */
    fun loadImage(file: String){
        Thread(object : Runnable {
            override fun run() {
                val bitmap = BitmapFactory.decodeFile(file)
                val f = File(file)
                // The size is truncated to whole KB, e.g. 2560 bytes / 1024 = 2.5, logged as
                // "2KB".
                var fileInfo =
                    ("path: $file" + "\n\n" +
                            "length: " + f.length().toDouble()
                        .div(1024).toInt()
                        .toString() + "KB" + "\n\n" +
                            "image size: (" + bitmap?.width.toString() + ", " + bitmap?.height.toString() + ")")
                Log.e("file 大小等信息 ：",fileInfo)
            }
        }).start()
    }
}
