/*
 * Shows the products of one category as a pull-to-refresh list inside ClassifyInfoFragment's
 * pager. Loading goes through the refresh layout: load starts a refresh, whose listener calls
 * queryData. queryData fetches with parentId, childId, the parent's search text and the stored
 * location, then ends the refresh. Row taps open product details through the parent fragment. A
 * row's cart button opens ProductSpaceDialog, whose result either posts a cart change or opens
 * order confirmation.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvino.phone.R
import com.dorvino.phone.bean.Cart
import com.dorvino.phone.bean.Product
import com.dorvino.phone.bean.ProductOrder
import com.dorvino.phone.clinic.order.product.ConfirmProductFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.ProductsResult
import com.dorvino.phone.tools.refreshStyle
import com.dorvino.phone.widget.ListRecyclerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class ClassifyProductFragment : CommonFragment() {

    private lateinit var mAdapter: ClassifyProductAdapter
    /**
     * parentId receives the parent's query type and childId the category id, both from
     * ClassifyInfoFragment.showLabel.
     */
    private var parentId = ""
    private var childId = ""

    companion object {
        fun newInstances(parentId: String, childId: String): ClassifyProductFragment {
            val fragment = ClassifyProductFragment()
            val bundle = Bundle()
            bundle.putString("parentId", parentId);
            bundle.putString("childId", childId);
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).refreshStyle(true, false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
                .setOnRefreshListener(object : RefreshListenerAdapter() {


                    // Every refresh, whether pulled by the user or started by load, ends up in
                    // queryData.
                    override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                        super.onRefresh(refreshLayout)
                        queryData()
                    }
                });
        // The lateinit adapter is created here, before initData calls load, so it exists when
        // results arrive.
        mAdapter = ClassifyProductAdapter();
        requireView().findViewById<ListRecyclerView>(R.id.dataView).layoutManager = LinearLayoutManager(context)

        requireView().findViewById<ListRecyclerView>(R.id.dataView).adapter = mAdapter

        mAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Product> {
            override fun onItemClick(item: Product, position: Int) {
                (parentFragment as? MSupportFragment)?.start(ProductDetailFragment.newInstances(item))
            }

        })

        mAdapter.setCallback(object : ISimpleCallback<Product> {
            override fun result(data: Product) {
                // The dialog gets the tapped product and reports back a type string and the cart
                // built from the user's choice.
                ProductSpaceDialog(context).show(object : ProductSpaceDialog.Callback {
                    override fun callback(type: String, cart: Cart) {
                        // "add" posts the cart change and toasts the server message. "pay"
                        // bypasses the cart and opens confirmation with a one-cart order plus that
                        // cart's id. Any other type is ignored.
                        when (type) {
                            "add" -> {
                                Client.dataApi.changeShoppingCart(cart)
                                        .compose(bindToLifecycle())
                                        .compose(RxUtils.applySchedulers())
                                        .subscribe(object : XSubscriber<BaseResult>() {
                                            override fun onSuccess(data: BaseResult) {
                                                toast(data.msg)
                                            }

                                            override fun onFail(error: NetError) {
                                                toast(error.message ?: "")
                                            }
                                        })
                            }
                            "pay" -> {
                                start(ConfirmProductFragment.newInstance(ProductOrder.buildOrderByCarts(mutableListOf(cart)), cart.id))
                            }
                        }
                    }
                }, data)
            }

        })

        // The empty view is attached once here, whatever the adapter later holds.
        requireView().findViewById<ListRecyclerView>(R.id.dataView).setEmptyView(requireView().findViewById(R.id.empty_view))
    }

    override fun bindEvent() {

    }

    override fun initData() {
        // Arguments are read before load because queryData sends both ids.
        parentId = arguments?.getString("parentId") ?: ""
        childId = arguments?.getString("childId") ?: ""
        load()
    }

    /**
     * Public so ClassifyInfoFragment can reload this tab when Enter is pressed. It only starts the
     * refresh, and the refresh listener does the querying.
     */
    fun load(){
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.startRefresh()
    }

    private fun queryData() {
        // Search text is read at query time from the parent. With no parent fragment this yields
        // an empty string.
        var strKey = (parentFragment as ClassifyInfoFragment?)?.getSearchKey() ?: ""
        Client.dataApi.getProductList(parentId, childId,strKey, Config.SP.get("location", "") as String)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<ProductsResult>() {
                    override fun onSuccess(data: ProductsResult) {
                        // Both success and failure finish the refresh, so the spinner stops either
                        // way.
                        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                        mAdapter.refresh(data.data)
                    }

                    override fun onFail(error: NetError) {
                        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                        toast(error.message ?: "")
                    }
                })
    }

    override fun contentViewId(): Int {
        return R.layout.common_list_refresh_view
    }
}
