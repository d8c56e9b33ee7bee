/*
 * Shows a product's images in a vertical list, with no network request. newInstances puts the URL
 * list into the arguments under "images". initView attaches a ProductImageAdapter, and initData
 * reads the list back and hands it to the adapter.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.fragment.CommonFragment
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvino.phone.R
import java.util.ArrayList
import kotlinx.android.synthetic.main.common_list_view.*

class ProductImageFragment : CommonFragment() {

    private lateinit var mAdapter: ProductImageAdapter

    // Unlike the comment list, no empty view is set here, so an empty image list leaves the list
    // blank.
    override fun initView(savedInstanceState: Bundle?) {
        mAdapter= ProductImageAdapter()
        dataView.layoutManager = LinearLayoutManager(context)
        dataView.adapter = mAdapter
    }

    override fun initData() {
        // If the arguments or the list are missing, this gives an empty list, so the adapter is
        // refreshed with no rows instead of failing.
        val data: ArrayList<String> = arguments?.getStringArrayList("images") ?: arrayListOf()
        mAdapter.refresh(data)
    }

    override fun bindEvent() {
    }

    override fun contentViewId(): Int = R.layout.common_list_view


    companion object {

        /**
         * The "images" key must match the key initData reads.
         */
        fun newInstances(images: ArrayList<String>) =
            ProductImageFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList("images", images)
                }
            }
    }
}
