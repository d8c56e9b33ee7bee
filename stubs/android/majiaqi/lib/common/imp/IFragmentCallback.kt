// Stand-in for android.majiaqi.lib IFragmentCallback: lets a fragment send a message to its host
// activity. Written from the app's callers.
package android.majiaqi.lib.common.imp

interface IFragmentCallback {
    fun onHandlerMessage(msg: Any)
}
