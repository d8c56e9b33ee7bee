// Stand-in for JMessage's MessageSendingOptions, written from the app's callers. Only retainOffline
// changes what happens (when false, members who are not logged in get no MessageEvent later; the
// message is still in their history). The notification and read-receipt settings are recorded only:
// this in-process IM shows no notifications and keeps no receipts.
package cn.jpush.im.android.api.options

class MessageSendingOptions {
    private var customNotificationEnabled = false
    var notificationTitle: String? = null
    var notificationText: String? = null
    private var needReadReceipt = false
    internal var retainOffline = true
    private var showNotification = true

    fun setCustomNotificationEnabled(enabled: Boolean) {
        customNotificationEnabled = enabled
    }

    fun setNeedReadReceipt(need: Boolean) {
        needReadReceipt = need
    }

    fun setRetainOffline(retain: Boolean) {
        retainOffline = retain
    }

    fun setShowNotification(show: Boolean) {
        showNotification = show
    }
}
