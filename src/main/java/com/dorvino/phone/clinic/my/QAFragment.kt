/*
 * Shows the FAQ list, loading it once in initData and binding only each question's text through
 * the nested QAAdapter. Tapping a row opens BaseWebActivity, with the question passed as
 * "pageName" and the answer passed as "url". There is no pull-to-refresh, so a failed load shows a
 * toast and leaves the list empty until the fragment is opened again.
 */
package com.dorvino.phone.clinic.my

import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvino.phone.R
import com.dorvino.phone.base.BaseWebActivity
import com.dorvino.phone.bean.QAResult
import com.dorvino.phone.bean.QAResult.QA
import com.dorvino.phone.config.http.Client

import kotlinx.android.synthetic.main.common_list_fragment.*

/**
 * 常见问题
 */
class QAFragment : CommonFragment() {
    // Assigned in initView, which the click listener and the success callback in initData both
    // rely on.
    private lateinit var mQAAdapter: QAAdapter

    override fun contentViewId() = R.layout.common_list_fragment

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener {
            pop()
        }
        pageTitle.text = "常见问题"
        mQAAdapter = QAAdapter()
        dataView.layoutManager = LinearLayoutManager(context)
        dataView.setEmptyView(empty_view)
        dataView.adapter = mQAAdapter
        mQAAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<QA> {
            override fun onItemClick(item: QA, position: Int) {
                // The answers field goes in the "url" extra, so each answer must hold something
                // BaseWebActivity can load.
                startActivity(Intent(context, BaseWebActivity::class.java).apply {
                    putExtra("pageName", item.questions)
                    putExtra("url", item.answers)
                }, false)
            }
        })
    }

    override fun initData() {
        // Bound to the fragment lifecycle before the shared scheduler transformer is applied.
        Client.dataApi.getAnswerList()
                .compose(bindToLifecycle<QAResult>())
                .compose(RxUtils.applySchedulers<QAResult>())
                .subscribe(object : XSubscriber<QAResult>() {
                    override fun onSuccess(data: QAResult) {
                        mQAAdapter.refresh(data.data)
                    }

                    override fun onFail(error: NetError) {
                        // Unlike MyClassFragment, error.message is passed without a fallback for
                        // null.
                        toast(error.message)
                    }
                })
    }

    override fun bindEvent() {

    }

    // Binds only the question, while answers stay in the data for the click handler.
    class QAAdapter : XBaseAdapter<QA>() {
        override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
            return XViewHolder(buildHolderView(viewGroup, R.layout.qa_adapter_view))
        }

        override fun onBindMyViewHolder(viewHolder: XViewHolder, data: QA, position: Int) {
            viewHolder
                    .setText(2131231336, data.questions)
        }

    }
}
