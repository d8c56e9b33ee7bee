// Stand-in for danikula AndroidVideoCache, written from the app's callers (config/Config.kt,
// widget/VideoPlayer.java). Instead of a local HTTP proxy: a fully cached video is played from its
// file:// url; otherwise the original url is played while a background download fills the cache.
package com.danikula.videocache

import android.content.Context
import android.net.Uri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class HttpProxyCacheServer(context: Context) {
    private val dir = File(context.applicationContext.cacheDir, "video-cache")
    private val downloading = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "video-cache").apply { isDaemon = true } }

    fun getProxyUrl(url: String): String {
        val file = cacheFile(url)
        if (file.isFile) {
            file.setLastModified(System.currentTimeMillis())
            return Uri.fromFile(file).toString()
        }
        if (url.startsWith("http") && downloading.add(url)) {
            worker.execute {
                try {
                    download(url, file)
                } finally {
                    downloading.remove(url)
                }
            }
        }
        return url
    }

    private fun cacheFile(url: String): File {
        val md5 = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val ext = Uri.parse(url).lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.length in 1..4 }
        return File(dir, if (ext == null) md5 else "$md5.$ext")
    }

    private fun download(url: String, target: File) {
        dir.mkdirs()
        val part = File(dir, target.name + ".download")
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return
                conn.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
            } finally {
                conn.disconnect()
            }
            if (part.renameTo(target)) trim()
        } catch (e: Exception) {
            // network failure: nothing cached, the original url keeps being used
        } finally {
            part.delete()
        }
    }

    /** Deletes the least recently used videos while the cache is over its limit. */
    private fun trim() {
        val files = dir.listFiles { f -> !f.name.endsWith(".download") }?.sortedBy { it.lastModified() } ?: return
        var total = files.sumOf { it.length() }
        for (f in files) {
            if (total <= MAX_BYTES) break
            total -= f.length()
            f.delete()
        }
    }

    private companion object {
        const val MAX_BYTES = 512L * 1024 * 1024
    }
}
