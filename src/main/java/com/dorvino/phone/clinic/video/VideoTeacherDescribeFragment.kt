/*
 * Shows the lecturer profile of a video series that newInstances passes as a serializable argument
 * under "data". initData reads the series back and fills the avatar, name, title, star rating,
 * grade text and brief. If the series or its lecturer is absent, the views keep their layout
 * defaults.
 */
package com.dorvino.phone.clinic.video

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.os.Bundle

import com.dorvino.phone.R
import com.dorvino.phone.bean.VideoSeries

import kotlinx.android.synthetic.main.video_teacher_fragmnet.*

class VideoTeacherDescribeFragment : CommonFragment() {

    companion object {
        fun newInstances(data: VideoSeries): VideoTeacherDescribeFragment {
            val fragment = VideoTeacherDescribeFragment()
            val b = Bundle()
            b.putSerializable("data", data)
            fragment.arguments = b
            return fragment
        }
    }

    override fun contentViewId(): Int {
        return R.layout.video_teacher_fragmnet
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        val data = arguments?.getSerializable("data") as? VideoSeries
        data?.let {
            val lecturer = it.lecturer
            lecturer?.let {
                // Loads the avatar as a circle, with default_head_view passed as both drawables in
                // the options.
                ILFactory.getLoader().loadCircle(it.lecturerImg, ivHead, ILoader.Options(R.drawable.default_head_view, R.drawable.default_head_view))
                tvName.text = it.lecturerName
                lecturerTitle.text = it.lecturerTitle
                // Made non-clickable so the star view only displays the lecturer's grade.
                gradeView.isClickable = false
                gradeView.setStar(it.lecturerGrade)
                // Appends "分" to the grade, so a grade of 4.5 shows as "4.5分".
                gradeValueView.text = "${it.lecturerGrade}分"
                description.text = it.lecturerBrief
            }
        }
    }

    override fun bindEvent() {
    }
}
