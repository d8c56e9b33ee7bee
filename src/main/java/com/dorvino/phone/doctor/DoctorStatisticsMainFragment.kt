/*
 * Shows a doctor's order total and order amount for a chosen month range, starting from values
 * passed in the fragment arguments and then refreshing them from the server. Tapping the start or
 * end label sets timeType and opens one shared month picker. A confirmed pick, the reset button or
 * initData each call refreshLayout.startRefresh(). The refresh listener installed in initView
 * turns that into queryData, which sends the range and writes the result or zeros back to the two
 * labels.
 */
package com.dorvino.phone.doctor

import android.graphics.Color
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.dorvino.phone.R
import com.dorvino.phone.bean.DoctorCountResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.refreshStyle
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.doctor_statistics_main_fragment.*
import java.util.Calendar
import java.util.Date

class DoctorStatisticsMainFragment : CommonFragment() {

    private var startTime = ""
    private var endTime = ""
    /**
     * 0 means the picker writes the start month; any other value means the end month. The click
     * listeners set it just before showing the picker.
     */
    private var timeType = 0 //时间的类型（开始时间 or 结束时间）
    /**
     * Used for the current-month defaults; the picker callback formats with the same "yyyy-MM"
     * pattern as a literal.
     */
    private var format = "yyyy-MM" //时间的格式

    private var doctorId: String = ""

    /**
     * Lazy, so the picker is built on first tap when requireContext() is usable, and one instance
     * then serves both labels.
     */
    private val pvTime: TimePickerView by lazy {
        //时间选择器
        val selectedDate = Calendar.getInstance()//系统当前时间
        val startDate = Calendar.getInstance()//设置时间范围的起始时间
        val endDate = Calendar.getInstance()//设置时间范围的终止时间
        startDate.set(2013, 0, 1)
        endDate.set(2020, 11, 31)
        TimePickerBuilder(requireContext(), object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                // timeType decides which field and label receive the picked month.
                if (timeType == 0) {
                    startTime = Kits.XDate.getTime(date, "yyyy-MM")
                    requireView().findViewById<TextView>(R.id.startTimeView).text = startTime
                } else {
                    endTime = Kits.XDate.getTime(date, "yyyy-MM")
                    requireView().findViewById<TextView>(R.id.endTimeView).text = endTime
                }
                // Every confirmed pick re-queries straight away with the updated range.
                refreshLayout.startRefresh()
            }
        })
                .setType(booleanArrayOf(true, true, false, false, false, false)) //设置选择器显示哪些年月日
                .setCancelText("取消").setSubmitText("确定")
                .setTitleText("请选择查询月份")
                .setOutSideCancelable(false) //取消时间选择器的外部触摸
                .isCyclic(true)
                .setTitleColor(ContextCompat.getColor(requireContext(), R.color.themeColor)) //标题文字颜色
                .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.themeColor)) //确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(requireContext(), R.color.themeColor)) //取消按钮文字颜色
                .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.baseBackground)) //标题栏背景色
                .setBgColor(Color.WHITE) //时间选择器背景色
                .setLabel("年", "月", "日", "时", "分", "秒").isCenterLabel(false) //"年-月-日-时-分-秒" 设置
                .isDialog(false).build()
    }

    override fun contentViewId(): Int {
        return R.layout.doctor_statistics_main_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        refreshStyle(refreshLayout, true, false)
        // This listener is the only caller of queryData, so every refresh path goes through
        // startRefresh.
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                queryData()
            }
        })
    }

    override fun bindEvent() {
        // Both ends default to the current month, so the first range covers a single month.
        startTime = Kits.XDate.getCurDateStr(format) ?: ""
        endTime = Kits.XDate.getCurDateStr(format) ?: ""
        startTimeView.text = startTime
        endTimeView.text = endTime
        // Reset restores the current-month range and queries again.
        resetTimeView.setOnClickListener {
            startTime = Kits.XDate.getCurDateStr(format) ?: ""
            endTime = Kits.XDate.getCurDateStr(format) ?: ""
            startTimeView.text = startTime
            endTimeView.text = endTime
            refreshLayout.startRefresh()
        }

        month.text = Kits.XDate.getMonth(Date()).toString()
        startTimeView.setOnClickListener {
            timeType = 0
            pvTime.show()
        }

        endTimeView.setOnClickListener {
            timeType = 1
            pvTime.show()
        }
    }

    override fun initData() {
        // A missing doctorId becomes an empty string, which is still sent in the query.
        doctorId = arguments?.getString("doctorId") ?: ""
        // These values from newInstances stay on screen until the first query returns, or show
        // "0.0" if absent.
        orderTotal.text = arguments?.getString("orderTotal") ?: "0.0"
        orderAmount.text = arguments?.getString("orderAmount") ?: "0.0"
        refreshLayout.startRefresh()
    }

    private fun queryData() {
        // Joins the range as "yyyy-MM_yyyy-MM", with start before the underscore and end after it.
        val dateStr = startTime + "_" + endTime
        Client.dataApi.selectPatientsByDoctorId(this.doctorId, dateStr)
                .compose(bindToLifecycle<DoctorCountResult>())
                .compose(RxUtils.applySchedulers<DoctorCountResult>())
                .subscribe(object : XSubscriber<DoctorCountResult>() {
            override fun onSuccess(data: DoctorCountResult) {
                // Stopping the spinner first means it ends whatever the response holds.
                refreshLayout.finishRefreshing()
                // The labels are filled even when isSuccess is false; a null data falls back to
                // "0.0", and the server message is then toasted.
                orderTotal.text = data.data?.orderTotal ?: "0.0"
                orderAmount.text = data.data?.orderAmount ?: "0.0"
                if (!data.isSuccess)
                    toast(data.msg)
            }

            override fun onFail(error: NetError) {
                refreshLayout.finishRefreshing()
                // On failure both figures are reset to zero rather than keeping the values from
                // the arguments or an earlier query.
                orderTotal.text = "0.0"
                orderAmount.text = "0.0"
                toast(error.message)
            }
        })
    }

    override fun swipeBackEnable(): Boolean {
        return true
    }

    companion object {
        /**
         * The Bundle keys must match the ones initData reads; note the parameter order differs
         * from the storage order.
         */
        fun newInstances(orderAmount: String, orderTotal: String, doctorId: String): DoctorStatisticsMainFragment {
            val fragment = DoctorStatisticsMainFragment()
            val arguments = Bundle()
            arguments.putString("doctorId", doctorId)
            arguments.putString("orderAmount", orderAmount)
            arguments.putString("orderTotal", orderTotal)
            fragment.arguments = arguments
            return fragment
        }
    }
}
