// Stand-in for JMessage's MessageEvent, written from the app's callers: a group message delivered to
// a member (the member's own copy, direct = receive), handed to receivers' onEvent/onEventMainThread.
package cn.jpush.im.android.api.event

import cn.jpush.im.android.api.model.Message

class MessageEvent internal constructor(val message: Message)
