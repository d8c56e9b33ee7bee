/*
 * Searches doctors by a typed keyword plus a stored location, shows the matches in a three-column
 * grid, and opens an order editor for the doctor the user taps. initView builds the adapter and
 * click routing, bindEvent wires the Enter key and search button to query, and query fetches
 * results and refreshes that adapter. The adapter field is lateinit, so initView must run before
 * any query result arrives.
 */
package com.dorvino.phone.clinic.home

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.view.KeyEvent

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.dorvino.phone.R
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.bean.Label
import com.dorvino.phone.clinic.home.order.DoctorAdapter
import com.dorvino.phone.clinic.home.order.PrescriptionOrderEditorFragment
import com.dorvino.phone.clinic.home.order.TongueOrderEditorFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.DoctorResult
import com.dorvino.phone.tools.isNull
import com.dorvino.phone.widget.ios.ActionSheetDialog
import com.dorvino.phone.widget.ios.OnItemClickListener

import kotlinx.android.synthetic.main.search_doctor_fragment.*

class SearchDoctorFragment : CommonFragment(){
    // Created in initView and later filled by query's success callback; reading it before initView
    // throws.
    lateinit var mDoctorAdapter: DoctorAdapter

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { pop() }

        mDoctorAdapter = DoctorAdapter()
        dataView.layoutManager = GridLayoutManager(context, 3)
        dataView.adapter = mDoctorAdapter
        dataView.emptyView    = empty_view

        mDoctorAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Doctor> {
            override fun onItemClick(item: Doctor, position: Int) {
                // Only doctors with online equal to 1 can be opened; any other value only shows a
                // toast.
                if(item.online == 1) {
                    // hasTongue is matched as a string: "0" opens the tongue editor, "1" the
                    // prescription editor, "2" lets the user pick, and any other value does
                    // nothing.
                    when (item.hasTongue) {
                        "0" -> startWithPop(TongueOrderEditorFragment.newInstances(item))
                        "1" -> startWithPop(PrescriptionOrderEditorFragment.newInstances(item))
                        "2" -> {
                            // The sheet's label ids "0" and "1" use the same codes as hasTongue,
                            // so onItemResult routes them to the same two editors.
                            ActionSheetDialog(context, mutableListOf(
                                Label("0", "舌诊交流"),
                                Label("1", "经方交流")
                            ), null)
                                .isTitleShow(false)
                                .cancelText(ContextCompat.getColor(context, R.color.textColor))
                                .itemTextColor(ContextCompat.getColor(context, R.color.textColor))
                                .setOnOperationItemClickL(object : OnItemClickListener<Label> {
                                    override fun onItemResult(data: Label) {
                                        when(data.itemId) {
                                            "0" -> startWithPop(TongueOrderEditorFragment.newInstances(item))
                                            "1" -> startWithPop(PrescriptionOrderEditorFragment.newInstances(item))
                                        }
                                    }
                                }).show()

                        }
                    }
                }else {
                    toast("当前医生不在线")
                }
            }
        })


    }

    override fun bindEvent() {
        searchKey.setOnKeyListener { _, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN){
                query()
            }
            // Returning false leaves the key event unconsumed, so default handling still runs.
            false
        }

        btnSearch.setOnClickListener { query() }
    }

    override fun contentViewId(): Int = R.layout.search_doctor_fragment

    private fun query(){
        val key = searchKey.text.toString()

        // Input that isNull rejects returns here, so no request is sent and the keyboard stays
        // open.
        if (isNull(key, "")) {
            return
        }

        Kits.XKeyboard.hideKeyboard(searchKey)


        // A missing location falls back to the default passed to get before the String cast.
        val location = Config.SP.get("location", "") as String
        Client.observe(Client.dataApi.searchDoctor(location, key))
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<DoctorResult>() {
                override fun onSuccess(data: DoctorResult) {
                    if(data.data.isEmpty()) {
                        toast("未查询到相关结果")
                    }
                    // An empty list is still passed to refresh, so earlier results are replaced by
                    // nothing.
                    mDoctorAdapter.refresh(data.data)
                }

                override fun onFail(error: NetError) {
                    // A null error message becomes an empty toast text.
                    toast(error.message ?: "")
                }
            })


    }
}
