/*
 * Lists the videos of one VideoSeries and lets a tap switch the playing media. newInstances puts
 * the series in the fragment arguments under "data". initView then creates the adapter and the
 * list, and initData reads the series, fills the adapter and passes item clicks up to the parent
 * fragment.
 */
package com.dorvino.phone.clinic.video

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvino.phone.R
import com.dorvino.phone.bean.Video
import com.dorvino.phone.bean.VideoSeries
import kotlinx.android.synthetic.main.common_list_view.*

class VideoCataloguesFragment : CommonFragment() {

    companion object {
        fun newInstances(data: VideoSeries): VideoCataloguesFragment {
            val instance = VideoCataloguesFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            instance.arguments = bundle
            return instance
        }
    }

    // This is assigned in initView, so calling updateData before then throws
    // UninitializedPropertyAccessException.
    private lateinit var mCatalogueAdapter: CatalogueAdapter

    override fun initView(savedInstanceState: Bundle?) {
        mCatalogueAdapter = CatalogueAdapter()
        dataView.layoutManager = LinearLayoutManager(context)
        dataView.adapter = mCatalogueAdapter
        dataView.setEmptyView(empty_view)
        dataView.addItemDecoration(
            XDividerItemDecoration(
                context, DividerItemDecoration.VERTICAL,
                R.drawable.shape_1_1_line, false
            )
        )
    }

    fun updateData() {
        // Reads the same arguments as initData, so it redraws the stored series unless the
        // arguments bundle has been replaced. It does nothing when no series is stored.
        val data = arguments?.getSerializable("data") as VideoSeries?
        data?.let {
            mCatalogueAdapter.refresh(data.videos)
        }
    }

    override fun initData() {
        val data = arguments?.getSerializable("data") as VideoSeries?
        data?.let {
            mCatalogueAdapter.refresh(data.videos)
            // The click listener is attached only when a series is present in the arguments.
            mCatalogueAdapter.setOnItemClickListener(object :
                XBaseAdapter.OnItemClickListener<Video> {
                override fun onItemClick(item: Video, position: Int) {
                    (parentFragment as? VideoDetailFragment)?.changeMedia(item)
                }
            })
        }
    }

    override fun bindEvent() {
    }

    override fun contentViewId(): Int {
        return R.layout.common_list_view
    }
}
