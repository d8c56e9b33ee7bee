/*
 * Binds VideoSeries items to grid cells. Each cell loads the series main image from the network
 * using one shared center-crop option set, then fills in the title, lecturer and view count. Cell
 * views are inflated from home_video_adapter_view.
 */
package com.dorvino.phone.clinic.home

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView
import com.dorvino.phone.R
import com.dorvino.phone.bean.VideoSeries

class HomeVideoAdapter : XBaseAdapter<VideoSeries>() {

    /**
     * Created once per adapter and reused on every bind; the same drawable is given for both image
     * arguments.
     */
    private val options = ILoader.Options(R.mipmap.home_bitmap, R.mipmap.home_bitmap)
            .scaleType(ImageView.ScaleType.CENTER_CROP)

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.home_video_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: VideoSeries, position: Int) {
        // A null mainImg becomes "", so the loader always receives a non-null URL.
        ILFactory.getLoader()
                .loadNet(viewHolder.getView<ImageView>(R.id.productIv), data.mainImg ?: "", options)

        // If the lecturer or its name is null, only the label prefix is shown.
        viewHolder.setText(R.id.liveTitle, data.curriculumTitle)
                .setText(R.id.t1, "讲师：" + (data.lecturer?.lecturerName ?: ""))
                .setText(R.id.t2, "观看人数：" + data.curriculumLearningNum)
    }

}
