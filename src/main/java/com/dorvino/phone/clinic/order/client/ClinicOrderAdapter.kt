/*
 * Binds each Order into a clinic_order_adapter_view row, showing the doctor's name, grade as text
 * and stars, the order type, the time, an online dot and a patient summary. It also wires four
 * action buttons. Every button click goes to the one AdapterListener with the clicked view's id,
 * the order and its position, so the caller decides what each button does. The buttons that show
 * are picked last, from orderType and isPay.
 */
package com.dorvino.phone.clinic.order.client

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.dorvino.phone.R
import com.dorvino.phone.base.AdapterListener
import com.dorvino.phone.bean.Order
import com.dorvino.phone.widget.RatingBar

class ClinicOrderAdapter(callback: AdapterListener<Order>) : XBaseAdapter<Order>() {
    /**
     * Receives all action-button clicks. It is set in init from the constructor argument.
     */
    var callback: AdapterListener<Order>

    init {
        this.callback = callback
    }

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        val itemView: View = buildHolderView(viewGroup, R.layout.clinic_order_adapter_view)
        return XViewHolder(itemView)
    }

    override fun onBindMyViewHolder(
        viewHolder: XViewHolder,
        data: Order,
        position: Int
    ) {

        // Null doctor fields fall back: the name becomes empty, and the grade becomes 0.0, giving
        // "0.0分" and zero stars. The online dot is gray only when online is exactly 0, so a null
        // doctor gets the theme dot. A null symptom prints "未填写".
        viewHolder.setText(
            R.id.textView2,
            data.doctor?.doctorName ?: ""
        )
            .setText(
                R.id.textView4,
                data.doctor?.doctorName ?: ""
            )
            .setText(2131231001, (data.doctor?.grade ?: 0.0).toString() + "分")
            .setText(R.id.tvType, data.clinicOrderTypeName)
            .setText(R.id.textView, data.createTime)
            .setBackgroundResource(
                R.id.ivDoctorStatus,
                if (data.doctor?.online == 0) R.drawable.oval_gray else R.drawable.oval_theme
            )
            .setText(R.id.textView6, "患者：" + data.name + "\n症状：" + (data.symptom ?: "未填写"))
            .setOnClickListener(R.id.btnWithdraw, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // v.getId() is the button's resource id, which the listener compares with R.id
                    // values to choose the action.
                    callback.callback(v.getId(), data, position)
                }
            }).setOnClickListener(R.id.btnContact, object : View.OnClickListener {
                override fun onClick(v: View) {
                    callback.callback(v.getId(), data, position)
                }
            }).setOnClickListener(R.id.btnPay, object : View.OnClickListener {
                override fun onClick(v: View) {
                    callback.callback(v.getId(), data, position)
                }
            }).setOnClickListener(R.id.btnEvaluate, object : View.OnClickListener {
                override fun onClick(v: View) {
                    callback.callback(v.getId(), data, position)
                }
            })
        // The cast throws ClassCastException if the layout's ratingBar view is not this RatingBar
        // class.
        val ratingBar = viewHolder.getView(R.id.ratingBar) as RatingBar
        ratingBar.setStar((data.doctor?.grade ?: 0.0).toFloat())
        // orderType decides which action button shows: "0" withdraw, "1" contact, "2" pay or
        // evaluate. Any other value also hides the btns group. The group is shown first and each
        // branch sets all four buttons because row holders are reused.
        viewHolder.setVisibility(R.id.btns, true)
        when (data.orderType) {
            "0" -> {
                //待接诊
                viewHolder.setVisibility(R.id.btnWithdraw, true)
                viewHolder.setVisibility(R.id.btnContact, false)
                viewHolder.setVisibility(R.id.btnPay, false)
                viewHolder.setVisibility(R.id.btnEvaluate, false)
            }
            "1" -> {
                //就诊中
                viewHolder.setVisibility(R.id.btnWithdraw, false)
                viewHolder.setVisibility(R.id.btnEvaluate, false)
                viewHolder.setVisibility(R.id.btnContact, true)
                viewHolder.setVisibility(R.id.btnPay, false)
            }
            "2" -> {
                viewHolder.setVisibility(R.id.btnWithdraw, false)
                viewHolder.setVisibility(R.id.btnContact, false)
                // TextUtils.equals treats a null isPay as unequal. For orderType "2", isPay "1"
                // shows Evaluate, while isPay "0" or null shows Pay.
                if (TextUtils.equals(data.isPay, "1")) {
                    viewHolder.setVisibility(R.id.btnEvaluate, true)
                    viewHolder.setVisibility(R.id.btnPay, false)
                } else {
                    viewHolder.setVisibility(R.id.btnEvaluate, false)
                    viewHolder.setVisibility(R.id.btnPay, true)
                }
            }
            else -> {
                // Hiding only the group is not enough, because a reused holder's buttons would
                // keep their old visibility when the group is shown again.
                viewHolder.setVisibility(R.id.btns, false)
                viewHolder.setVisibility(R.id.btnEvaluate, false)
                viewHolder.setVisibility(R.id.btnWithdraw, false)
                viewHolder.setVisibility(R.id.btnContact, false)
                viewHolder.setVisibility(R.id.btnPay, false)
            }
        }
    }
}
