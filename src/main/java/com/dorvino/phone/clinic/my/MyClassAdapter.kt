/*
 * Adapts video series to list rows. getViewHolder inflates my_class_adapter_view for each row.
 * onBindMyViewHolder loads the series' main image with cornered loading and centre crop, then sets
 * the course title and the lecturer label.
 */
package com.dorvino.phone.clinic.my

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView

import com.dorvino.phone.R
import com.dorvino.phone.bean.VideoSeries

class MyClassAdapter : XBaseAdapter<VideoSeries>() {
    private val options = ILoader.Options(R.mipmap.home_bitmap, R.mipmap.home_bitmap)
        .scaleType(ImageView.ScaleType.CENTER_CROP)
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.my_class_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: VideoSeries, position: Int) {
        val imageView = viewHolder.getView(R.id.imageView) as ImageView
        // A null main image becomes an empty URL. A missing lecturer leaves the label as the bare
        // prefix.
        ILFactory.getLoader().loadCorner(data.mainImg ?: "", imageView, 25, options);
        viewHolder.setText(R.id.tvClassName, data.curriculumTitle)
            .setText(R.id.tvTeacher, "讲师：" + (data.lecturer?.lecturerName ?: ""))

    }
}
