/*
 * Shows a consultation order passed in as a serialized Order argument. Status, kind, number, time,
 * doctor and price go into their own fields; the patient's details form one multi-line text; then
 * come the remark and the tongue photos in a three-column grid. Everything is filled once in
 * initData, and nothing is fetched. Leaving through pop also notifies the host activity when it
 * implements IFragmentCallback.
 */
package com.dorvino.phone.clinic.order.client

import android.content.Context
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.IFragmentCallback
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvino.phone.R
import com.dorvino.phone.bean.Order
import com.dorvino.phone.clinic.order.product.OrderDetailEvaluateAdapter

/**
 * 问诊订单详情：患者资料、医生、状态、价格、处方备注和舌象图片（只显示 Order 带来的数据）。
 */
class OrderDetailFragment : CommonFragment() {

    private var mIFragmentCallback: IFragmentCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // OrderDetailActivity is told when this page leaves, so it finishes; other hosts are not.
        mIFragmentCallback = context as? IFragmentCallback
    }

    /**
     * The back button calls pop, so the host is told before the fragment is removed.
     */
    override fun pop() {
        mIFragmentCallback?.onHandlerMessage("")
        super.pop()
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.pageTitle).text = "订单详情"
    }

    override fun bindEvent() {}

    override fun initData() {
        // Without an Order argument the fields keep their layout defaults.
        val order = arguments?.getSerializable("order") as? Order ?: return
        // patientsType "0" marks a tongue consultation; any other value, null included, takes the
        // prescription branch.
        val tongue = TextUtils.equals("0", order.patientsType)
        // An empty or null value shows as 未填写, so no field is left blank.
        fun text(id: Int, value: String?) {
            requireView().findViewById<TextView>(id).text = if (TextUtils.isEmpty(value)) "未填写" else value
        }
        text(R.id.orderStatus, order.clinicOrderTypeName)
        text(R.id.orderType, if (tongue) "舌诊交流" else "经方交流")
        text(R.id.orderNo, order.orderId)
        text(R.id.createTime, order.createTime)
        text(R.id.doctorName, order.doctor?.doctorName)
        requireView().findViewById<TextView>(R.id.orderPrice).text = "\uffe5${order.doctorPrice}"

        // The same patient fields im/ClientActivity shows for each kind of consultation.
        val info = StringBuilder()
            .append("患者姓名：").append(order.name)
            .append("\n性别：").append(if (TextUtils.equals("1", order.gender)) "男" else "女")
            .append("\n年龄：").append(order.age)
            .append("\n手机：").append(order.mobile)
            .append("\n地址：").append(order.address ?: "")
        // Tongue orders list stool and urine. The other kind lists stool, fever, sweating, sore
        // throat and sputum colour, where "1" reads 是 and any other value 否.
        if (tongue) {
            info.append("\n大便情况：").append(order.shitSituation ?: "")
                .append("\n小便情况：").append(order.peeSituation ?: "")
        } else {
            info.append("\n大便情况：").append(order.defecationCondition ?: "")
                .append("\n是否发热：").append(if (TextUtils.equals("1", order.hasFever)) "是" else "否")
                .append("\n是否出汗：").append(if (TextUtils.equals("1", order.hasSweat)) "是" else "否")
                .append("\n咽喉肿痛：").append(order.throatSwelling ?: "")
                .append("\n痰的颜色：").append(order.sputumColor ?: "")
        }
        // Blood pressure is shown as high / low, so 120 and 80 give "120 / 80".
        info.append("\n血压：").append(order.highNormal ?: "").append(" / ").append(order.lowNormal ?: "")
            .append("\n症状：").append(order.symptom ?: "")
        requireView().findViewById<TextView>(R.id.patientInfo).text = info
        requireView().findViewById<TextView>(R.id.remarkView).text =
            if (TextUtils.isEmpty(order.remark)) "暂无" else order.remark

        // tongueImg is comma-separated; empty pieces are dropped.
        val images = (order.tongueImg ?: "").split(",").filter { !TextUtils.isEmpty(it) }
        // The whole image section is hidden when no piece survives the filter; a tongueImg of null
        // or "," leaves an empty list.
        requireView().findViewById<View>(R.id.imageLayout).visibility =
            if (images.isEmpty()) View.GONE else View.VISIBLE
        val adapter = OrderDetailEvaluateAdapter.ImageViewAdapter()
        requireView().findViewById<RecyclerView>(R.id.imagesView).let {
            it.layoutManager = GridLayoutManager(context, 3)
            it.adapter = adapter
            it.isNestedScrollingEnabled = false
        }
        adapter.refresh(images)
    }

    override fun contentViewId(): Int = R.layout.order_detail_fragment

    override fun swipeBackEnable(): Boolean = true

    companion object {
        /**
         * Puts the order in the arguments under "order", the key initData reads back.
         */
        fun newInstances(order: Order): OrderDetailFragment {
            val fragment = OrderDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("order", order)
            fragment.arguments = bundle
            return fragment
        }
    }
}
