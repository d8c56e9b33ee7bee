/*
 * Shows the comments for one product in a vertical list. newInstances stores the product id in the
 * arguments under "productId". initView builds the adapter and the list. initData then reads that
 * id, requests the comments through Client.dataApi, and either hands the returned list to the
 * adapter or shows the error message as a toast. mAdapter is lateinit, so initView must have run
 * before the success callback uses it.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvino.phone.R
import com.dorvino.phone.bean.EvaluateResult
import com.dorvino.phone.config.http.Client
import kotlinx.android.synthetic.main.common_list_view.*

class ProductEvaluateFragment : CommonFragment() {

    private lateinit var mAdapter: ProductEvaluateAdapter

    override fun initView(savedInstanceState: Bundle?) {
        mAdapter = ProductEvaluateAdapter()
        dataView.layoutManager = LinearLayoutManager(context)
        dataView.adapter = mAdapter
        // empty_view is registered with the list here so it has a view to show when there are no
        // comments.
        dataView.setEmptyView(empty_view)
    }

    override fun initData() {
        // A missing argument becomes an empty id rather than null, so the request is still sent.
        Client.dataApi.getGoodsComments(
            arguments?.getString("productId") ?: ""
        )
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<EvaluateResult>() {
                override fun onSuccess(data: EvaluateResult) {
                    mAdapter.refresh(data.data)
                }

                override fun onFail(error: NetError) {
                    // An error with no message produces an empty toast.
                    toast(error.message ?: "")
                }

            })
    }

    override fun bindEvent() {
    }

    override fun contentViewId(): Int = R.layout.common_list_view


    companion object {

        /**
         * The "productId" key written here must match the key initData reads.
         */
        fun newInstances(productId: String): ProductEvaluateFragment {
            val fragment =
                ProductEvaluateFragment()
            val bundle = Bundle()
            bundle.putString("productId", productId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
