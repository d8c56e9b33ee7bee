/*
 * Shows one knowledge entry looked up by the infoNo passed to newInstance. initData reads that id
 * back from the arguments, shows loading and requests the detail. A successful reply with data
 * fills the text views and the drug list in KnowledgeDetailsAdapter. Every other outcome hides
 * loading, shows a message and pops back.
 */
package com.dorvino.phone.clinic.knowledge

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle

import androidx.collection.ArrayMap

import com.dorvino.phone.R
import com.dorvino.phone.bean.Knowledge
import com.dorvino.phone.bean.KnowledgeDetailsResult
import com.dorvino.phone.config.http.Client

import kotlinx.android.synthetic.main.knowledge_details_fragment.*

class KnowledgeDetailFragment : CommonFragment() {

    companion object {
        /**
         * The id is stored under "infoNo", the same key initData reads, so the two must stay in
         * step.
         */
        fun newInstance(id: String): KnowledgeDetailFragment {
            val knowledgeDetailFragment = KnowledgeDetailFragment()
            val bundle = Bundle()
            bundle.putString("infoNo", id)
            knowledgeDetailFragment.arguments = bundle
            return knowledgeDetailFragment
        }
    }

    // showInfoView calls adapter.refresh, so initView must have set this before a reply is
    // handled.
    private lateinit var adapter: KnowledgeDetailsAdapter
    private var id = ""

    override fun initView(savedInstanceState: Bundle?) {
        adapter = KnowledgeDetailsAdapter()
        dataView.adapter = adapter
    }

    override fun bindEvent() {
        pageTitle.text = "详情信息"
        btnBack.setOnClickListener { pop() }
    }

    override fun initData() {
        // Without arguments the id stays empty and the request is still sent with an empty infoNo.
        id = arguments?.getString("infoNo") ?: ""
        showLoading("")
        val map = ArrayMap<String, Any>()
        map["infoNo"] = id
        Client.dataApi.getKnowInfoDetail(map)
            .compose(bindToLifecycle<KnowledgeDetailsResult>())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<KnowledgeDetailsResult>() {
                override fun onSuccess(data: KnowledgeDetailsResult) {
                    hideLoading()
                    // A success flag without data is treated like a failure: the user gets a toast
                    // and the fragment is popped instead of showing empty fields.
                    if (data.isSuccess) {
                        if (data.data != null) {
                            showInfoView(data.data!!)
                        } else {
                            toast("详情获取失败")
                            pop()
                        }
                    } else {
                        toast(data.msg)
                        pop()
                    }
                }

                override fun onFail(error: NetError) {
                    hideLoading()
                    toast(error.message)
                    pop()
                }

            })
    }

    private fun showInfoView(knowledge: Knowledge) {
        tvName.text = knowledge.recipeAme ?: ""
        tvEffect.text = "【功效】${knowledge.effect ?: ""}"
        tvDoMethod.text = "【用法】${knowledge.doMethod ?: ""}"
        tvRemark.text = "【药品明细】${knowledge.remark ?: ""}"
        // Each Knowledge.Detail in drugList becomes one row of the details list.
        adapter.refresh(knowledge.drugList)
    }

    override fun contentViewId(): Int {
        return R.layout.knowledge_details_fragment
    }

}
