// Stand-in for JMessage's MessageContent, written from the app's callers: the body of a Message,
// cast by the app to TextContent or ImageContent.
package cn.jpush.im.android.api.content

import cn.jpush.im.android.api.enums.ContentType

abstract class MessageContent internal constructor() {
    abstract val contentType: ContentType
}
