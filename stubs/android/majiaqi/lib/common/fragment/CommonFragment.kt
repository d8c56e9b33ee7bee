// Stand-in for android.majiaqi.lib CommonFragment, written from the app's callers: the screen
// template of a fragment (contentViewId inflated, then initView → bindEvent → initData once the
// view exists) on top of MSupportFragment's navigation, plus toast, loading dialog (the host
// CommonActivity's), startActivity(intent, enter) and view lookup. Bus callbacks registered with
// this fragment as subscriber are dropped when its view is destroyed.
package android.majiaqi.lib.common.fragment

import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.BusProvider
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

abstract class CommonFragment : MSupportFragment() {

    abstract fun contentViewId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun bindEvent()

    open fun initData() {}

    open fun swipeBackEnable(): Boolean = false

    open fun rxBusEnable(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentViewId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        bindEvent()
        initData()
    }

    override fun onDestroyView() {
        BusProvider.getBus().unregister(this)
        super.onDestroyView()
    }

    fun toast(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    open fun showLoading(message: String) {
        (activity as? CommonActivity)?.showLoading(message)
    }

    open fun hideLoading() {
        (context as? CommonActivity)?.hideLoading()
    }

    /** Starts [intent]; with enter = true the host activity is finished (it is left for good). */
    fun startActivity(intent: Intent, enter: Boolean) {
        startActivity(intent)
        if (enter) activity?.finish()
    }

    /** The view of this fragment's layout with [id] (null, like a platform value, when absent). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getViewById(id: Int): T = requireView().findViewById<View>(id) as T

    fun <T : View> findViewById(id: Int): T = getViewById(id)
}
