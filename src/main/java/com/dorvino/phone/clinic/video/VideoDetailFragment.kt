/*
 * Shows one video course series, plays its videos and asks for payment once a trial limit is
 * reached. initData calls queryById, which loads the series using the "seriesId" argument, stores
 * it in mVideoSeries, plays the first video through changeMedia and fills the three tab pages.
 * While a video plays, playListener compares the reported time with limitLength. Past that limit
 * it pauses the player, blocks starting and opens the pay dialog, which leads to startPay and
 * VideoPayFragment. onFragmentResult then marks the bought videos as type "3" and allows playback
 * again.
 */
package com.dorvino.phone.clinic.video

import android.app.Activity
import android.content.res.Configuration
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.MJPlayListener
import com.dorvino.phone.R
import com.dorvino.phone.base.App
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import com.dorvino.phone.bean.TabEntity
import com.dorvino.phone.bean.Video
import com.dorvino.phone.bean.VideoSeries
import com.dorvino.phone.bean.VideoSeriesDetailResult
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.share.SharePickerDialog
import com.dorvino.phone.widget.PayDialog
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.video_detail_fragment.*

class VideoDetailFragment : CommonFragment() {

    // Set only by a successful queryById; the click handlers, playListener and startPay all read
    // it, so they assume the load has finished.
    private lateinit var mVideoSeries: VideoSeries

    private lateinit var mVideoLabelAdapter: VideoLabelAdapter
    // Black placeholder and error images, center-cropped, used for the player thumbnail in
    // changeMedia.
    private val option: ILoader.Options =
        ILoader.Options(android.R.color.black, android.R.color.black).scaleType(ImageView.ScaleType.CENTER_CROP)

    // Created on first use, so the dialog is not built until a limit or refused start needs it.
    internal val mPayDialog: PayDialog by lazy {
        PayDialog(context)
    }
    private lateinit var mViewPagerFragmentAdapter: ViewPagerFragmentAdapter
    // Null while no playable video is selected; playListener's callbacks do nothing in that state.
    internal var currentMediaData: Video? = null

    // Request code that onFragmentResult matches to recognise a return from VideoPayFragment.
    private val payCode = 1
    // Trial limit for the current video, compared with the time that currentTime reports; set from
    // limitCount() in changeMedia and again after payment.
    internal var limitLength = 0L
    // Registered with the player in bindEvent.
    private val playListener = object : MJPlayListener {
        override fun onStart() {
            // Each start reports one more learner for the series; both success and failure are
            // ignored.
            Client.dataApi.addLearningNum(mVideoSeries.id).compose(bindToLifecycle()).compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                    }

                    override fun onFail(error: NetError) {
                    }
                })
        }

        // When the player reports that starting is disabled, it leaves full screen and offers
        // payment for the current video.
        override fun startEnable(enable: Boolean) {
            if (!enable) {
                mVideoPlay.backPress()
                currentMediaData?.let {
                    mPayDialog.showView(object : ISimpleCallback<String> {
                        override fun result(data: String) {
                            startPay(it)
                        }
                    })
                }
            }
        }

        // Strict comparison: with limitLength 60, a time of 60 keeps playing and 61 disables the
        // player and opens the pay dialog.
        override fun currentTime(time: Long) {
            currentMediaData?.let {
                if (time > limitLength) {
                    XLog.e("已播放时长:$time  限时：$limitLength   是否超时" + (time >= limitLength))
                    setPlayEnable(false)
                    mVideoPlay.backPress()
                    mPayDialog.showView(object : ISimpleCallback<String> {
                        override fun result(data: String) {
                            startPay(it)
                        }
                    })
                }
            }
        }
    }

    // If the player handles the back press itself, for example by leaving full screen, the
    // fragment stays open.
    override fun onBackPressedSupport(): Boolean {
        if (mVideoPlay.backPress()) {
            return true
        }
        return super.onBackPressedSupport()
    }

    // Payable videos are those of type "1" or "2". With a video given, only the item with the same
    // path is checked; with null, every payable item is. For example, types [1,3,2] give two
    // items. The checked flags are set on the shared objects in mVideoSeries.videos, so they stay
    // set after the pay screen closes.
    internal fun startPay(video: Video?) {
        val items = mVideoSeries.videos.filter { TextUtils.equals("1", it.videoType) || TextUtils.equals("2", it.videoType) }
        if (Kits.XEmpty.check(items)) {
            toast("暂无付费课程")
            return
        }
        // Pauses before the pay screen opens so playback does not continue behind it.
        mVideoPlay.goOnPlayOnPause()
        video?.let {
            items.forEach { item ->
                if (TextUtils.equals(item.videoPath, it.videoPath))
                    item.checked = true
            }
        } ?: kotlin.run {
            items.forEach {
                it.checked = true
            }
        }
        startForResult(VideoPayFragment.newInstances(mVideoSeries, items as ArrayList<Video>), payCode)
    }


    // The three tab labels must stay in the same order as the pages built in queryById. The tab
    // listener and the pager listener each move the other, which keeps them in step.
    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener {
            pop()
        }
        val mTabEntities = arrayListOf<CustomTabEntity>(TabEntity("课程简介"), TabEntity("课程目录"), TabEntity("教师简介"))
        // With three pages, a limit of 2 keeps every page alive.
        mViewPager.offscreenPageLimit = 2
        mTabLayout.setTabData(mTabEntities)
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
                mTabLayout.setCurrentTab(position)
            }
        })
        // queryById later moves the pager to page 1, and onPageSelected then selects the matching
        // tab.
        mTabLayout.currentTab = 0
    }

    override fun bindEvent() {
        btnShare.setOnClickListener {
            // The link is made from the base URL, the current video id (empty when none is
            // playing) and the stored invite code.
            val shareUrl = "${App.buildBaseUrl()}/port/getShare?type=video&id=${currentMediaData?.id ?: ""}&inviteCode=${Config.SP.get("inviteCode", "") as String}"
            SharePickerDialog(context).show(shareUrl, mVideoSeries.curriculumTitle + "【" + (currentMediaData?.videoTitle ?: "") + "】")
        }
        mVideoPlay.setPlayListener(playListener)
        // Lets the player remember playback progress.
        mVideoPlay.isSaveProgressEnabled = true
        errorView.setOnClickListener {
        }
        btnPay.setOnClickListener {
            // A series with no videos has nothing to buy, so the handler stops here.
            if (Kits.XEmpty.check(mVideoSeries.videos)) {
                toast("当前课程还未上传视频")
                return@setOnClickListener
            }
            // Null means every payable video starts out checked.
            startPay(null)

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // In portrait the title is brought above the player so it is not covered.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tvTitle.bringToFront()
        }
    }

    // Disabling also pauses the player; enabling only allows a start and does not resume playback.
    internal fun setPlayEnable(enable: Boolean) {
        if (!enable) {
            mVideoPlay.goOnPlayOnPause()
        }
        mVideoPlay.setStartEnable(enable)
    }

    // Any failure, a non-success response or missing data shows a toast and pops this fragment, so
    // the UI below is filled only with a loaded series.
    private fun queryById() {
        showLoading("")
        val userId = Config.SP.get("user_Id", "") as String
        val seriesId = arguments?.getString("seriesId") ?: ""
        Client.dataApi.queryVideoSeriesById(userId, seriesId)
            .compose(bindToLifecycle()).compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<VideoSeriesDetailResult>() {
                override fun onSuccess(data: VideoSeriesDetailResult) {
                    hideLoading()
                    if (data.isSuccess) {
                        data.data?.let {
                            mVideoSeries = it
                            // With no videos the player is hidden and errorView is shown in its
                            // place.
                            if (Kits.XEmpty.check(mVideoSeries.videos)) {
                                mVideoPlay.visibility = View.GONE
                                errorView.visibility = View.VISIBLE
                            } else {
                                // The first video is loaded whatever its type; limitLength then
                                // limits how long a trial can play.
                                changeMedia(mVideoSeries.videos[0])
                            }

                            val fragments = arrayListOf<Fragment>(
                                VideoDescribeFragment.newInstances(mVideoSeries),
                                VideoCataloguesFragment.newInstances(mVideoSeries), VideoTeacherDescribeFragment.newInstances(
                                    mVideoSeries
                                )
                            )
                            val titles = arrayListOf<CharSequence>("课程简介", "课程目录", "教师简介")
                            // Fragments and titles follow the same order as the tabs set in
                            // initView.
                            mViewPagerFragmentAdapter = ViewPagerFragmentAdapter(childFragmentManager, fragments, titles)

                            mViewPager.adapter = mViewPagerFragmentAdapter
                            // Opens on the catalogue page.
                            mViewPager.currentItem = 1

                            mVideoLabelAdapter = VideoLabelAdapter()
                            labelsView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                            labelsView.adapter = mVideoLabelAdapter
                            // For example, 5 uploaded videos out of a curriculumVideoNum of 12
                            // give the counts 5 and 12 in this text.
                            updateInfo.text = "更新至第" + mVideoSeries.videos.size + "节/共" + mVideoSeries.curriculumVideoNum + "节课"
                            // Splitting an empty string gives one empty element, not an empty
                            // list, so the isEmpty check on the raw string is what hides the
                            // labels in that case. "a,b" gives two labels.
                            val labels = mVideoSeries.curriculumLabel.split(",").toMutableList()
                            if (TextUtils.isEmpty(mVideoSeries.curriculumLabel) || Kits.XEmpty.check(labels)) {
                                labelsView.visibility = View.GONE
                            } else {
                                labelsView.visibility = View.VISIBLE
                                mVideoLabelAdapter.refresh(labels)
                            }
                            tvTitle.text = mVideoSeries.curriculumTitle
                            lecturerCount.text = "${mVideoSeries.curriculumLearningNum}人在学习"
                            // The pay bar shows only when at least one video is of type "1" or
                            // "2".
                            val items = mVideoSeries.videos.filter { TextUtils.equals("1", it.videoType) || TextUtils.equals("2", it.videoType) }
                            if (items.isEmpty()) {
                                btnPayView.visibility = View.GONE
                            } else {
                                btnPayView.visibility = View.VISIBLE
                                classPrice.text = "￥" + mVideoSeries.totalPrice
                            }
                        } ?: kotlin.run {
                            toast("data is empty")
                            pop()
                        }
                    } else {
                        toast(data.msg)
                        pop()
                    }
                }

                override fun onFail(error: NetError) {
                    hideLoading()
                    toast(error.message ?: "")
                    pop()
                }
            })
    }

    override fun contentViewId(): Int {
        return R.layout.video_detail_fragment
    }

    override fun initData() {
        queryById()
    }

    override fun onResume() {
        super.onResume()
        // The safe call skips the player when the view is not there.
        mVideoPlay?.goOnPlayOnResume()
    }

    override fun onPause() {
        super.onPause()

        // Pauses the player whenever the fragment pauses.
        mVideoPlay?.goOnPlayOnPause()
    }

    // Does nothing when the path matches the current video, so selecting the playing video again
    // does not restart it.
    fun changeMedia(data: Video) {
        if (!TextUtils.equals(data.videoPath, currentMediaData?.videoPath)) {
            // An empty path stops the playing video and shows the error view, so choosing that
            // video again plays it anew. limitLength keeps its previous value.
            if (TextUtils.isEmpty(data.videoPath)) {
                mVideoPlay.releaseAllVideos()
                currentMediaData = null
                mVideoPlay.visibility = View.GONE
                errorView.visibility = View.VISIBLE
            } else {
                mVideoPlay.releaseAllVideos()
                mVideoPlay.visibility = View.VISIBLE
                errorView.visibility = View.GONE
                mVideoPlay.setUp(data.videoPath, "", mVideoPlay.SCREEN_NORMAL)
                // Uses the series' main image when the video has no thumbnail of its own.
                val videoImgPath = if (TextUtils.isEmpty(data.videoImgPath)) mVideoSeries.mainImg ?: "" else data.videoImgPath
                ILFactory.getLoader().loadNet(mVideoPlay.thumbImageView, videoImgPath, option)


                currentMediaData = data
                // Set before starting so that currentTime checks against this video's limit from
                // its first report.
                limitLength = data.limitCount()
                mVideoPlay.setStartEnable(true)
                mVideoPlay.startVideoAfterPreloading()
                // Reports a learner on every media change, in addition to the report sent from
                // onStart.
                Client.dataApi.addLearningNum(mVideoSeries.id).compose(bindToLifecycle()).compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseResult>() {
                        override fun onSuccess(data: BaseResult) {
                        }

                        override fun onFail(error: NetError) {
                        }
                    })
                XLog.e("限时：$limitLength")
                // Sharing is offered only when the price is exactly 0.0. INVISIBLE keeps the
                // button's layout space.
                if (data.videoPrifce == 0.0) {
                    btnShare.visibility = View.VISIBLE
                } else {
                    btnShare.visibility = View.INVISIBLE
                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player when the fragment's view is destroyed.
        mVideoPlay.releaseAllVideos()
    }


    // Acts only on payCode with RESULT_OK and a non-null bundle. The current video and every video
    // whose path matches a returned item become type "3", with auditionTime set to videoTime.
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        data?.let {
            if (requestCode == payCode && resultCode == Activity.RESULT_OK) { //支付返回
                val items = it.getSerializable("items") as ArrayList<Video>? ?: arrayListOf()
                currentMediaData?.auditionTime = currentMediaData?.videoTime ?: ""
                currentMediaData?.videoType = "3"
                mVideoSeries.videos.forEach { video ->
                    items.forEach { item ->
                        if (TextUtils.equals(item.videoPath, video.videoPath)) {
                            video.auditionTime = video.videoTime
                            video.videoType = "3"
                        }
                    }
                }
                // The catalogue page gets fresh arguments holding the updated series and then
                // reloads through updateData.
                mViewPagerFragmentAdapter.fragments.forEach { fragment ->
                    if (fragment is VideoCataloguesFragment) {
                        val bundle = Bundle()
                        bundle.putSerializable("data", mVideoSeries)
                        fragment.arguments = bundle
                        fragment.updateData()
                        // This only ends the lambda for the current fragment; the loop goes on to
                        // the remaining fragments.
                        return@forEach
                    }
                }
                setPlayEnable(true)
                // Recomputed from the updated fields; 0 when no video is current.
                limitLength = currentMediaData?.limitCount() ?: 0
            }
        }
    }


    companion object {
        /**
         * Stores the series id that queryById reads from the arguments.
         */
        fun newInstances(seriesId: String): VideoDetailFragment {
            val fragment = VideoDetailFragment()
            val bundle = Bundle()
            bundle.putString("seriesId", seriesId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
