// Stand-in for zhouwei MZBannerView's MZViewHolder: builds and binds one banner page, written from
// the app's callers (clinic/my/MyBannerHolder.kt).
package com.zhouwei.mzbanner.holder

import android.content.Context
import android.view.View

interface MZViewHolder<T> {
    fun createView(context: Context): View

    fun onBind(context: Context, position: Int, data: T)
}
