package com.dorvino.phone.base

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.present.XPresent
import com.dorvino.phone.tools.refreshStyle
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * A CommonFragment with a presenter. The presenter comes from buildPresent() once, on first use,
 * and gets this fragment as its view (`v`) until the fragment is destroyed.
 */
abstract class BaseFragment<P : XPresent<*>> : CommonFragment() {
    private var mPresent: P? = null

    abstract fun buildPresent(): P?

    /** The presenter, created and attached on first use. */
    @get:JvmName("presentValue")
    val present: P
        get() = mPresent ?: buildPresent()!!.also {
            mPresent = it
            @Suppress("UNCHECKED_CAST")
            (it as XPresent<Any>).attachV(this)
        }

    fun getPresent(): P = present

    /** Runs [block] on the presenter. */
    fun bindPresent(block: P.() -> Unit) {
        present.block()
    }

    /** Applies the app's refresh look (tools refreshStyle) with header / footer switched on or off. */
    fun refreshStyle(refreshLayout: TwinklingRefreshLayout, enableHeader: Boolean, enableFooter: Boolean) {
        refreshLayout.refreshStyle(enableHeader, enableFooter)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresent?.detachV()
        mPresent = null
    }
}
