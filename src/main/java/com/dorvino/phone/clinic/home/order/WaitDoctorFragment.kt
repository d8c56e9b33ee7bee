/*
 * Shows a three-column grid of online doctors fetched from the server and hands the one the user
 * taps back to the caller as an activity result. The caller supplies "type" and "doctorId" extras.
 * initData starts the refresh layout, and its listener calls queryDoctors with that type. On
 * success the list is filtered and given to mDoctorAdapter. Tapping an item returns RESULT_OK and
 * finishes. Every response path, success or failure, calls finishRefresh, so the spinner always
 * stops.
 */
package com.dorvino.phone.clinic.home.order

import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvino.phone.R
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.DoctorResult
import com.dorvino.phone.tools.refreshStyle
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class WaitDoctorFragment : CommonActivity() {

    lateinit var mDoctorAdapter: DoctorAdapter
    private var doctorId = ""

    override fun contentViewId(): Int {
        return R.layout.wait_doctor_fragment
    }


    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }

        val pageTitle = findViewById<TextView>(R.id.pageTitle)
        pageTitle.text = "更换老师"
        // Defaults to "0" when missing; it is passed unchanged to queryDoctors as the hasTongue
        // query value on every refresh.
        val type = intent?.getStringExtra("type") ?: "0"
        // The doctor with this id is left out of the grid, so the user cannot pick the one already
        // assigned.
        doctorId = intent?.getStringExtra("doctorId") ?: "0"
        mDoctorAdapter = DoctorAdapter()

        refreshStyle(
            findViewById(R.id.refreshLayout),
            true, false
        )

        findViewById<RecyclerView>(R.id.dataView).layoutManager = GridLayoutManager(getContext(), 3)
        findViewById<RecyclerView>(R.id.dataView).adapter = mDoctorAdapter

        val refresh = findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                queryDoctors(type)
            }
        })

        // The caller reads the Doctor back with getSerializableExtra("doctor"), so the key must
        // stay in step with it.
        mDoctorAdapter.setOnItemClickListener { item, position ->
            setResult(RESULT_OK, Intent().apply {
                this.putExtra("doctor", item)
            })
            finish()
        }
    }


    override fun initData() {

        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
    }

    fun queryDoctors(hasTongue: String) {
        // Location comes from shared preferences and is empty when nothing has been stored.
        val location = Config.SP.get("location", "") as String
        Client.observe(Client.dataApi.getDoctorList(location, hasTongue))
            .compose(this.bindToLifecycle())
            .subscribe(object : XSubscriber<DoctorResult>() {
                override fun onSuccess(data: DoctorResult) {
                    // Called before the isSuccess check so the refresh indicator ends in both
                    // branches.
                    finishRefresh()
                    if (data.isSuccess) {
                        val list = data.doctors.filter {
                            // Example: with doctorId "7" and doctors A(online 1, id "5"), B(online
                            // 0), C(online 1, id "7"), only A is kept. TextUtils.equals also
                            // treats two nulls as equal.
                            it.online == 1 && !TextUtils.equals(doctorId, it.doctorId)
                        }.toMutableList()

                        mDoctorAdapter.refresh(list)
                    } else {
                        toast(data.msg)
                    }

                }

                override fun onFail(error: NetError) {
                    toast(error.message ?: "")
                    finishRefresh()
                }
            })
    }


    override fun bindEvent() {

    }

    override fun onBackPressedSupport() {
        finish()
    }

    fun finishRefresh() {
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishRefreshing()
    }
}
