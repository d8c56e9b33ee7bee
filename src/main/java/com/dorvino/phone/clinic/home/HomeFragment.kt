/*
 * Home screen fragment that sets up a banner, a two-column video grid and several entry buttons,
 * and shows a text about the user's surroundings taken from location updates. Most clicks go
 * through startPage, which pushes a new page onto the parent MSupportFragment; the search button
 * casts the parent itself. HomePresent does the data loading: initData runs the first load and
 * clears init, and after that each onSupportVisible reloads. The location listener is started in
 * onStart and stopped in onStop and onDestroy, and each result is stored in App and written to the
 * address view.
 */
package com.dorvino.phone.clinic.home

import android.location.LocationListener
import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.dorvino.phone.R
import com.dorvino.phone.base.App
import com.dorvino.phone.base.BaseFragment
import com.dorvino.phone.bean.LocationInfo
import com.dorvino.phone.bean.VideoSeries
import com.dorvino.phone.clinic.home.order.CaseClientMainFragment
import com.dorvino.phone.clinic.home.present.HomePresent
import com.dorvino.phone.clinic.product.InformationFragment
import com.dorvino.phone.clinic.product.ProductMainFragment
import com.dorvino.phone.clinic.video.VideoCenterFragment
import com.dorvino.phone.clinic.video.VideoDetailFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.tools.LocationHelper
import com.dorvino.phone.widget.DrawableTextView
import com.dorvino.phone.widget.ListRecyclerView
import com.dorvino.phone.widget.MarqueeTextView
import com.zhouwei.mzbanner.MZBannerView
import com.zhouwei.mzbanner.holder.MZHolderCreator

class HomeFragment : BaseFragment<HomePresent>() {

    private var mBannerView: MZBannerView<String>? = null

    lateinit var mHomeVideoAdapter: HomeVideoAdapter

    /**
     * Built once, on first use in onStart, so that start and stop are both given the same listener
     * instance.
     */
    private val locationListener: LocationListener by lazy {
        LocationHelper.buildListener(object : ISimpleCallback<LocationInfo> {
            override fun result(data: LocationInfo) {
                // Results can still arrive after the fragment is detached; when that happens, this
                // skips the App update and the view lookup.
                if (this@HomeFragment.isAdded) {
                    App.setLocationInfo(data)
                    var info = data.buildFullInfo()
                    // An empty or null summary is replaced by a fixed fallback message, so the
                    // address view is never left blank.
                    if (TextUtils.isEmpty(info)) {
                        info = "未获取到周边信息"
                    }
                    XLog.e(info)
                    val address = requireView().findViewById<MarqueeTextView>(R.id.addressView)
                    address?.text = info
                }
            }
        })
    }

    override fun contentViewId(): Int {
        return R.layout.home_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Uses view? rather than requireView, so a missing view leaves mBannerView null; every
        // later banner call goes through ?. and then does nothing.
        mBannerView = view?.findViewById(R.id.mBannerView)

        mHomeVideoAdapter = HomeVideoAdapter()
        requireView().findViewById<ListRecyclerView>(R.id.dataView)
            .layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<ListRecyclerView>(R.id.dataView).adapter = mHomeVideoAdapter
        requireView().findViewById<ListRecyclerView>(R.id.dataView)
            .setEmptyView(requireView().findViewById(R.id.empty_view))

        mHomeVideoAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<VideoSeries> {
            override fun onItemClick(item: VideoSeries, position: Int) {
                startPage(VideoDetailFragment.newInstances(item.id))
            }
        })

        requireView().findViewById<TextView>(R.id.searchBtn).setOnClickListener {
            // The parent's start pushes the search page.
            val fragment: MSupportFragment? = parentFragment as MSupportFragment?
            fragment?.start(SearchDoctorFragment())
        }
    }

    fun bannerConfig() {
        var data = Config.AD.bannerData
        // With no configured banners, the list becomes [""], so setPages still gets one page:
        // empty input gives size 1, not size 0.
        if (data.isEmpty()) {
            data = arrayListOf("")
        }
        mBannerView?.setPages(data, MZHolderCreator<HomeBannerHolder> {
            HomeBannerHolder()
        })
        // 4000 is passed as the banner's duration before start begins cycling the pages.
        mBannerView?.setDuration(4000)
        mBannerView?.start()
    }

    override fun bindEvent() {
        requireView().findViewById<DrawableTextView>(R.id.btnClient).setOnClickListener {
            startPage(CaseClientMainFragment())
        }

        requireView().findViewById<DrawableTextView>(R.id.productCenterBtn).setOnClickListener {
            startPage(ProductMainFragment())
        }

        requireView().findViewById<DrawableTextView>(R.id.videoBtn).setOnClickListener {
            startPage(VideoCenterFragment())
        }

        requireView().findViewById<TextView>(R.id.moreVideoBtn).setOnClickListener {
            startPage(VideoCenterFragment())
        }

        requireView().findViewById<DrawableTextView>(R.id.informationBtn).setOnClickListener {
            // The button's own label text becomes the first argument of the information page,
            // together with "3".
            val info = requireView().findViewById<DrawableTextView>(R.id.informationBtn)
            startPage(InformationFragment.newInstances(info.text.toString(), "3"))
        }
    }

    private fun startPage(fragment: MSupportFragment) {
        // A safe cast: if the parent is not an MSupportFragment, the call does nothing and no page
        // opens.
        val mainFragment = parentFragment as? MSupportFragment

        mainFragment?.start(fragment)
    }

    override fun buildPresent(): HomePresent? {
        return HomePresent()
    }

    override fun initData() {
        getPresent().loadData()
        // Must run after the first loadData so that onSupportVisible only reloads on later returns
        // to this page.
        init = false
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        // Pauses banner cycling while the page is hidden; onSupportVisible starts it again.
        mBannerView?.pause()
    }

    // The first load runs in initData; later returns to this page reload the data
    var init = true
    /**
     * The first time the page becomes visible, init is true and initData handles the load; after
     * that, each return triggers a fresh loadData.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()

        if (!init) {
            getPresent().loadData()
        }
        mBannerView?.start()
    }

    override fun onStart() {
        super.onStart()

        LocationHelper.start(locationListener)
    }

    override fun onStop() {
        super.onStop()

        LocationHelper.stop(locationListener)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the listener again in case the fragment is destroyed without the stop in onStop
        // having taken effect.
        LocationHelper.stop(locationListener)
    }
}
