/*
 * Binds each Doctor to a grid cell showing name, grade text, star rating, online label and round
 * avatar. Online state is read from the mutable online field. updateLogin rewrites that field in
 * place and refreshes only the affected row.
 */
package com.dorvino.phone.clinic.home.order

import android.graphics.Color
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import com.dorvino.phone.R
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.widget.RatingBar

class DoctorAdapter : XBaseAdapter<Doctor>() {
    private val onlineColor = Color.parseColor("#3FC787")
    private val offlineColor = Color.parseColor("#CCCCCC")
    private val options = ILoader.Options(R.mipmap.my_headimg, R.mipmap.my_headimg)

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.case_doctor_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Doctor, position: Int) {
        viewHolder.setText(R.id.doctorName, data.doctorName)
                .setText(R.id.workTime, data.grade.toString() + "分")
                .setTextColor(R.id.online, if (data.online == 0) offlineColor else onlineColor)
                .setText(R.id.online, if (data.online == 0) "离线" else "在线")
        (viewHolder.getView(R.id.ratingBar) as RatingBar).setStar(data.grade.toFloat())

        // A null icon becomes an empty string; options passes the same image as both arguments.
        ILFactory.getLoader().loadCircle(data.doctorIcon ?: "", viewHolder.getView<ImageView>(R.id.headImg), options)
    }

    fun updateLogin(doctorId: String, status: String) {
        // Linear search that stops at the first matching id, leaving any later duplicates
        // unchanged. Nothing happens if no id matches. A non-numeric status throws during toInt.
        for (i in data.indices) {
            if (TextUtils.equals(data[i].doctorId, doctorId)) {
                data[i].online = status.toInt()
                notifyItemChanged(i)
                return
            }
        }
    }
}
