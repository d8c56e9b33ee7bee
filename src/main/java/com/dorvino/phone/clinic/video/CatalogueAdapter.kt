/*
 * Shows one row per Video in a catalogue list: each row gets the title, the length and a status
 * label whose text, background and text colour all come from the video's vipStatus.
 */
package com.dorvino.phone.clinic.video

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dorvino.phone.R
import com.dorvino.phone.bean.Video

class CatalogueAdapter : XBaseAdapter<Video>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.catalogue_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Video, position: Int) {
        // vipStatus is matched as a string; codes "0" to "3" each map to a fixed label text, and
        // any other value gives an empty label.
        val label = when (data.vipStatus) {
            "0" -> "免费"
            "1" -> "试听"
            "2" -> "付费"
            "3" -> "已购买"
            else -> ""
        }
        // The background and text colour use the same codes. "0" and "3" share the theme style,
        // and unknown codes fall back to a line-style background with the theme colour.
        val labelBC = when (data.vipStatus) {
            "0" -> R.drawable.theme_color_label_btn
            "1" -> R.drawable.yellow_color_label_btn
            "2" -> R.drawable.red_color_label_btn
            "3" -> R.drawable.theme_color_label_btn
            else -> R.drawable.theme_color_line_btn
        }
        val labelTC = when (data.vipStatus) {
            "0" -> R.color.themeColor
            "1" -> R.color.yellow
            "2" -> R.color.red
            "3" -> R.color.themeColor
            else -> R.color.themeColor
        }
        viewHolder.setText(R.id.tvTitle, data.videoTitle)
            .setText(R.id.tvLength, data.videoTime)
            .setText(R.id.label, label)
            .setTextColor(R.id.label, ContextCompat.getColor(viewHolder.context, labelTC))
            .setBackgroundResource(R.id.label, labelBC)

    }
}
