/*
 * Extension helpers for form checks and list refresh setup. The message-taking checks return true
 * when input fails and show a toast with the given message, so callers can return at once.
 * refreshStyle applies one fixed header look and switches pull-to-refresh and load-more on or off.
 * The top-level wrappers at the end expose the same logic to Java under distinct names.
 */
package com.dorvino.phone.tools

import android.majiaqi.lib.tools.other.RegularUtils
import android.majiaqi.lib.tools.other.ToastHelper
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.dorvino.phone.R
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout

fun TextView.isNull(): Boolean {
    return TextUtils.isEmpty(this.text)
}

fun EditText.isNull(): Boolean {
    return TextUtils.isEmpty(this.text)
}

/**
 * Empty means null or zero-length text, as judged by TextUtils.isEmpty.
 */
fun TextView.isNull(message: String): Boolean {
    return if (TextUtils.isEmpty(this.text)) {
        ToastHelper.DEFAULT.show(message)
        true
    } else false
}

fun EditText.isNull(message: String): Boolean {
    return if (TextUtils.isEmpty(this.text)) {
        ToastHelper.DEFAULT.show(message)
        true
    } else false
}

fun String.isNull(message: String): Boolean {
    return if (TextUtils.isEmpty(this)) {
        ToastHelper.DEFAULT.show(message)
        true
    } else false
}

/**
 * Returns true, and shows a toast, when RegularUtils.isMobile rejects the string.
 */
fun String.isNotPhone(message: String): Boolean {
    return if (!RegularUtils.isMobile(this)) {
        ToastHelper.DEFAULT.show(message)
        true
    } else false
}

/**
 * The header, its maximum height and the overscroll height are all set to 100. Automatic load-more
 * follows the load-more switch.
 */
fun TwinklingRefreshLayout.refreshStyle(refreshEnable: Boolean, loadMoreEnable: Boolean) {
    setHeaderView(ProgressLayout(context).apply {
        setColorSchemeResources(R.color.themeColor)
    })
    setFloatRefresh(true)
    setOverScrollRefreshShow(false)
    setHeaderHeight(100f)
    setMaxHeadHeight(100f)
    setOverScrollHeight(100f)
    setEnableRefresh(refreshEnable)
    setEnableLoadmore(loadMoreEnable)
    setAutoLoadMore(loadMoreEnable)
}

/**
 * The extension String.isNull(String) and this top-level isNull(String, String) would compile to
 * the same JVM signature in one class, so JvmName gives this one a distinct name. The same holds
 * for the two wrappers below.
 */
@JvmName("isNullText")
fun isNull(text: String, message: String): Boolean = text.isNull(message)

@JvmName("isNotPhoneText")
fun isNotPhone(text: String, message: String): Boolean = text.isNotPhone(message)

@JvmName("refreshStyleOf")
fun refreshStyle(refreshLayout: TwinklingRefreshLayout, enableHeader: Boolean, enableFooter: Boolean) =
    refreshLayout.refreshStyle(enableHeader, enableFooter)
