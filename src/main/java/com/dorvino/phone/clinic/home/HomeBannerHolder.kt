package com.dorvino.phone.clinic.home

import android.content.Context
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.view.View
import android.widget.ImageView
import com.dorvino.phone.R
import com.zhouwei.mzbanner.holder.MZViewHolder

/**
 * One banner page: the image at the given address, the background colour while it loads or when
 * there is none.
 */
class HomeBannerHolder : MZViewHolder<String> {
    private lateinit var imageView: ImageView

    override fun createView(context: Context): View {
        imageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundResource(R.color.baseBackground)
        }
        return imageView
    }

    override fun onBind(context: Context, position: Int, data: String) {
        ILFactory.getLoader().loadNet(imageView, data, ILoader.Options(R.color.baseBackground, R.color.baseBackground))
    }
}
