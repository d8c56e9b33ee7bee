// Stand-in for JMessage's ImageContent, written from the app's callers: an image message body that
// points at a real file. For the sender that is the picked file itself; for every other member it is
// the copy made when the message was delivered (see JMessageClient). No scaled thumbnail is made:
// the thumbnail and the original are the same file.
package cn.jpush.im.android.api.content

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.DownloadCompletionCallback
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.model.Message
import java.io.File

class ImageContent internal constructor(internal val file: File) : MessageContent() {
    override val contentType: ContentType get() = ContentType.image

    val localThumbnailPath: String get() = file.absolutePath

    /** Gives back the local image file (code 0), or code FILE_NOT_FOUND and null when it is gone. */
    fun downloadThumbnailImage(message: Message, callback: DownloadCompletionCallback) =
        JMessageClient.handOverFile(file, callback)

    fun downloadOriginImage(message: Message, callback: DownloadCompletionCallback) =
        JMessageClient.handOverFile(file, callback)
}
