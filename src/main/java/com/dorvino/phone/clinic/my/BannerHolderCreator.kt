/*
 * Builds a new MyBannerHolder on every call, for the banner of paid orders.
 */
package com.dorvino.phone.clinic.my

import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

object BannerHolderCreator : MZHolderCreator<MZViewHolder<*>> {
    override fun createViewHolder(): MyBannerHolder {
        return MyBannerHolder()
    }
}
