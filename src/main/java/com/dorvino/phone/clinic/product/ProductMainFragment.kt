/*
 * Runs the product home page: a banner, three category buttons, a cart button and a two-column
 * grid of recommended products. initView wires the views and click targets. initData fills the
 * banner from Config.AD.bannerData and requests recommended products for the location stored in
 * Config.SP. The visibility callbacks pause and restart the banner. Tapping a product opens
 * ProductDetailFragment for that item, and tapping a category opens ClassifyInfoFragment with the
 * button's text and its index.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.dorvino.phone.R
import com.dorvino.phone.bean.Product
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.clinic.order.product.CartFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.ProductsResult
import com.zhouwei.mzbanner.MZBannerView
import kotlinx.android.synthetic.main.product_main_fragment.*

class ProductMainFragment : CommonFragment() {
    // Nullable because both view and findViewById can yield null, so every use of the banner goes
    // through a safe call.
    private var mBannerView: MZBannerView<String>? = null
    private lateinit var mProductMainAdapter: ProductMainAdapter

    override fun initView(savedInstanceState: Bundle?) {

        btnBack.setOnClickListener { pop() }
        pageTitle.text = "产品展示"

        // The banner is looked up by id, while the other views use synthetic properties.
        mBannerView = view?.findViewById(R.id.mBannerView)
        mProductMainAdapter = ProductMainAdapter()
        // The grid has two columns, so products appear in pairs per row.
        dataView.layoutManager = GridLayoutManager(context, 2)
        dataView.adapter = mProductMainAdapter
        dataView.setEmptyView(empty_view)
        mProductMainAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Product> {
            override fun onItemClick(item: Product, position: Int) {
                start(ProductDetailFragment.newInstances(item))
            }
        })
        // Each category button passes its own label and a fixed index string from "0" to "2", so a
        // button's label and index must stay in step.
        mClassify1.setOnClickListener { start(ClassifyInfoFragment.newInstances(mClassify1.text.toString(),"0")) }
        mClassify2.setOnClickListener { start(ClassifyInfoFragment.newInstances(mClassify2.text.toString(),"1"))  }
        mClassify3.setOnClickListener { start(ClassifyInfoFragment.newInstances(mClassify3.text.toString(),"2"))  }
        btnCart.setOnClickListener { start(CartFragment()) }
    }

    // Pages are set before start() is called, so the banner is never started without pages.
    fun bannerConfig() {
        // Without banner data a single empty page is shown
        var bannerResult: List<String> =
            if (Config.AD.bannerData.isEmpty()) mutableListOf("") else Config.AD.bannerData
        mBannerView?.setPages(bannerResult) {
            HomeBannerHolder()
        }
        mBannerView?.setDuration(4000)
        mBannerView?.start()
    }

    override fun initData() {
        bannerConfig()
        // The location defaults to an empty string, and the as String cast requires the stored
        // value to be a String.
        Client.dataApi.getRecommendProductList(Config.SP.get("location","") as String)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<ProductsResult>() {
                override fun onSuccess(data: ProductsResult) {
                    // The list is refreshed before isSuccess is checked, so any data that arrived
                    // is shown even when the response reports failure, and msg is then toasted as
                    // well.
                    mProductMainAdapter.refresh(data.data)
                    if(!data.isSuccess){
                        toast(data.msg)
                    }
                }

                override fun onFail(error: NetError) {
                    toast(error.message ?: "")
                }
            })

    }

    override fun bindEvent() {
    }

    override fun contentViewId(): Int = R.layout.product_main_fragment
    override fun swipeBackEnable(): Boolean {
        return true
    }

    /**
     * The banner pauses while the page is hidden and restarts when it is visible again.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mBannerView?.pause()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        mBannerView?.start()
    }
}
