/*
 * Binds one order to a banner page. createView inflates the layout and stores its child views in
 * the fields, and onBind fills them with the doctor's picture, the doctor's name and the visit
 * time. Because the fields are lateinit, onBind works only after createView has run on the same
 * holder. The consult button opens ClientActivity with the order's group id.
 */
package com.dorvino.phone.clinic.my

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorvino.phone.R
import com.dorvino.phone.bean.Order
import com.dorvino.phone.im.ClientActivity
import com.zhouwei.mzbanner.holder.MZViewHolder

class MyBannerHolder : MZViewHolder<Order> {
    private lateinit var headView: ImageView
    private lateinit var doctorNameView: TextView
    private lateinit var createTime: TextView
    private lateinit var btnClient: Button
    private lateinit var contentView: RelativeLayout
    /**
     * The same head image resource is passed for both loader options.
     */
    private val options = ILoader.Options(R.mipmap.my_headimg, R.mipmap.my_headimg)

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.my_banner_adapter_view, null)
        headView = view.findViewById(R.id.headView)
        doctorNameView = view.findViewById(R.id.doctorNameView)
        createTime = view.findViewById(R.id.createTime)
        btnClient = view.findViewById(R.id.btnClient)
        contentView = view.findViewById(R.id.contentView)
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onBind(context: Context, position: Int, order: Order) {
        // A missing doctor gives an empty icon URL and an empty name rather than a null.
        ILFactory.getLoader().loadNet(headView, order.doctor?.doctorIcon ?: "", options)
        doctorNameView.text = order.doctor?.doctorName ?: ""
        createTime.text = "最近就诊时间：${order.createTime}"
        // The listener is replaced on every bind, so it always opens the chat for the order
        // currently shown.
        btnClient.setOnClickListener {
            context.startActivity(Intent(context, ClientActivity::class.java).apply {
                putExtra("groupId", order.groupId)
            })
        }

    }
}
