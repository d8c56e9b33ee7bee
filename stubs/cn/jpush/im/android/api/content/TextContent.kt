// Stand-in for JMessage's TextContent, written from the app's callers: a text message body.
package cn.jpush.im.android.api.content

import cn.jpush.im.android.api.enums.ContentType

class TextContent internal constructor(val text: String) : MessageContent() {
    override val contentType: ContentType get() = ContentType.text
}
