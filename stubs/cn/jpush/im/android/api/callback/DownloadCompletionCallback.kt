// Stand-in for JMessage's DownloadCompletionCallback, written from the app's callers: the result of
// ImageContent.downloadThumbnailImage / downloadOriginImage (the image file, or null on failure),
// posted on the main Looper.
package cn.jpush.im.android.api.callback

import java.io.File

abstract class DownloadCompletionCallback {
    abstract fun onComplete(responseCode: Int, desc: String?, file: File?)
}
