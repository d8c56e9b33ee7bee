/*
 * Shows one tongue-diagnosis image full screen. bindEvent reads the path from the "mFilePath"
 * extra and loads it with the shared image loader, centred, from the network or from a local file.
 */
package com.dorvino.phone.doctor

import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.os.Bundle
import android.widget.ImageView
import com.dorvino.phone.R
import kotlinx.android.synthetic.main.preview_activity.*
import java.io.File

/**
 * 说明：用户看舌诊记录
 */
class PreviewActivity : CommonActivity() {

    private var mFilePath: String = ""
    private var option: ILoader.Options = ILoader.Options.defaultOptions() //options

    override fun contentViewId(): Int {
        return R.layout.preview_activity
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun bindEvent() {
        // A missing extra becomes empty and so takes the local-file branch.
        mFilePath = intent.getStringExtra("mFilePath").orEmpty()
        pageTitle.text = "舌诊"
        pageTitle.isSelected = true
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        //显示图片
        option.setScaleType(ImageView.ScaleType.CENTER)
        // Any path starting with "http", including "https", is treated as a URL; everything else
        // is a file path.
        if (mFilePath.startsWith("http")) {
            ILFactory.getLoader().loadNet(photoView, mFilePath, option)
        } else {
            ILFactory.getLoader().loadFile(photoView, File(mFilePath), option)
        }
    }

}
