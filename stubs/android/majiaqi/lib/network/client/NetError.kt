// Stand-in for android.majiaqi.lib NetError: the failure handed to XSubscriber.onFail, written
// from the app's callers (they read `message`).
package android.majiaqi.lib.network.client

class NetError(message: String?, cause: Throwable? = null) : Exception(message, cause)
