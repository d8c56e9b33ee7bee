/*
 * Shows one Product passed in through the fragment arguments: a banner carousel, price and text
 * fields, and a three-page pager kept in step with a tab strip. initView wires the tabs and pager,
 * initData reads the Product and fills the views and pages, and bindEvent attaches the button
 * handlers. The pay and add-to-cart buttons both open the same spec dialog, and its callback
 * either posts the chosen Cart to the server or opens order confirmation. mProduct is lateinit, so
 * bannerConfig and the click handlers work only after initData has assigned it.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import androidx.viewpager.widget.ViewPager
import com.dorvino.phone.R
import com.dorvino.phone.base.App
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import com.dorvino.phone.bean.Cart
import com.dorvino.phone.bean.Product
import com.dorvino.phone.bean.ProductOrder
import com.dorvino.phone.bean.TabEntity
import com.dorvino.phone.clinic.home.HomeBannerHolder
import com.dorvino.phone.clinic.order.product.CartFragment
import com.dorvino.phone.clinic.order.product.ConfirmProductFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.share.SharePickerDialog
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.zhouwei.mzbanner.MZBannerView
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.product_detail_fragment.*

class ProductDetailFragment : CommonFragment() {

    // Looked up in initView; it is nullable, so bannerConfig's calls are skipped if the view was
    // not found.
    private var mBannerView: MZBannerView<String>? = null
    private lateinit var mProduct: Product
    private lateinit var mViewPagerFragmentAdapter: ViewPagerFragmentAdapter
    // Built once on first use and then reused, so addCart dismisses the same instance that
    // showSpec opened.
    private val mProductSpaceDialog by lazy {
        ProductSpaceDialog(context)
    }

    override fun contentViewId(): Int {
        return R.layout.product_detail_fragment
    }

    override fun swipeBackEnable(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener {
            pop()
        }
        mBannerView = view?.findViewById(R.id.mBannerView)
        val tabLayoutList = java.util.ArrayList<CustomTabEntity>()
        tabLayoutList.add(TabEntity("产品介绍"))
        tabLayoutList.add(TabEntity("产品图片"))
        tabLayoutList.add(TabEntity("产品评价"))
        // With three pages, a limit of 2 keeps both off-screen pages alive, so switching tabs does
        // not recreate them.
        mViewPager.offscreenPageLimit = 2
        mTabLayout.setTabData(tabLayoutList)
        // Tab selection sets the pager page and page changes set the tab, keeping both in step
        // whichever one the user moves.
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mTabLayout.currentTab = position
            }
        })
        // The adapter is attached later, in initData.
        mTabLayout.currentTab = 0
    }

    // The dialog reports a type string with the chosen Cart. "add" posts it to the cart, and "pay"
    // wraps the single Cart in a list to build a ProductOrder and opens confirmation with the
    // cart's id. Any other type does nothing.
    private fun showSpec() {
        mProductSpaceDialog.show(simpleCallback = object : ProductSpaceDialog.Callback {
            override fun callback(type: String, data: Cart) {
                when (type) {
                    "add" -> {
                        addCart(data)
                    }
                    "pay" -> {
                        start(ConfirmProductFragment.newInstance(ProductOrder.buildOrderByCarts(mutableListOf(data)), data.id))
                    }
                }
            }
        }, product = mProduct)
    }

    // Sends the Cart to changeShoppingCart, with the subscription bound to this fragment's
    // lifecycle. The dialog closes only when the result reports success, but the server message is
    // toasted either way. On a network failure the dialog stays open and the error message, or an
    // empty string, is shown.
    private fun addCart(data: Cart) {
        Client.dataApi.changeShoppingCart(data)
                .compose(this@ProductDetailFragment.bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        if (data.isSuccess) {
                            mProductSpaceDialog.dismiss()
                        }
                        toast(data.msg)
                    }

                    override fun onFail(error: NetError) {
                        toast(error.message ?: "")
                    }
                })
    }

    override fun bindEvent() {
        btnPay.setOnClickListener {
            showSpec()
        }
        btnAddCart.setOnClickListener {
            showSpec()
        }
        btnCart.setOnClickListener {
            start(CartFragment())
        }
        btnHome.setOnClickListener {
            popTo(ProductMainFragment::class.java, false)
        }
        btnShare.setOnClickListener {
            // The share link combines the base URL, this product's id and the stored invite code,
            // which defaults to an empty string when none is saved.
            val url = "${App.buildBaseUrl()}/port/getShare?type=product&id=${mProduct.id}&inviteCode=${Config.SP.get("inviteCode", "") as String}"
            SharePickerDialog(context).show(url, mProduct.title)
        }
    }

    override fun initData() {
        pageTitle.setText("产品详情")
        // Reads the Serializable stored under "product" by newInstances; bannerConfig below needs
        // mProduct, so this assignment must come first.
        mProduct = arguments?.getSerializable("product") as Product
        //轮播图
        bannerConfig()
        tvPrice.setText("￥${mProduct.price}")
        tvUnit.setText("/${mProduct.productUnit}")

        tvProductName.setText(mProduct.title)
        description.setText(mProduct.introduction)
        tvIdNumber.setText("产品编号："+mProduct.no)
        factory.setText("生成厂家："+mProduct.manufacturers)

        // detailsImg holds comma-separated image URLs, so "a.jpg,b.jpg" gives two entries. A null
        // or empty value skips the split and gives the image page an empty list.
        val productImages = ArrayList<String>()
        if (!TextUtils.isEmpty(mProduct.detailsImg)) {
            XLog.e(mProduct.detailsImg)
            productImages.addAll(mProduct.detailsImg.split(","))
        }
        val fragmentList = mutableListOf<Fragment>()
        val titleList = mutableListOf<CharSequence>()
        // The page order must match the tab order from initView, because tab and page positions
        // are used as each other's index.
        fragmentList.add(ProductDescribeFragment.newInstances(mProduct.productDetails))
        fragmentList.add(ProductImageFragment.newInstances(productImages))
        fragmentList.add(ProductEvaluateFragment.newInstances(mProduct.id))
        titleList.add("产品介绍")
        titleList.add("产品图片")
        titleList.add("产品评价")
        mViewPagerFragmentAdapter = ViewPagerFragmentAdapter(childFragmentManager, fragmentList, titleList)
        mViewPager.adapter = mViewPagerFragmentAdapter
    }

    // Uses carouselImg split on commas, or mainImg alone (an empty string if null) when there is
    // no carousel. Looping is enabled only for more than one image. For example, "x,y" gives two
    // pages that loop, while the mainImg fallback gives one page that does not.
    fun bannerConfig() {
        var bannerImages: List<String> = mutableListOf()
        if (TextUtils.isEmpty(mProduct.carouselImg)) {
            bannerImages = mutableListOf(mProduct.mainImg ?: "")
        } else {
            bannerImages = mProduct.carouselImg.split(",")
        }
        // 设置数据
        mBannerView?.setPages(bannerImages) {
            HomeBannerHolder()
        }
        // 设置轮播的动画时间
        mBannerView?.setDuration(4000)
        //设置是否开启循环
        mBannerView?.setCanLoop(bannerImages.size > 1)
        // 开始轮播图
        mBannerView?.start()
    }

    companion object {
        /**
         * The argument key must match the one initData reads.
         */
        fun newInstances(product: Product): ProductDetailFragment {
            val instance = ProductDetailFragment()
            val bn = Bundle()
            bn.putSerializable("product", product)
            instance.arguments = bn
            return instance
        }
    }
}
