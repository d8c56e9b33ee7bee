/*
 * Displays a product description in a WebView, taking the content from the "data" argument set by
 * newInstances. initView turns off JavaScript, caching and scroll bars. loadContent then loads the
 * content directly as a URL, or wraps it as HTML and loads it.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.fragment.CommonFragment
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import com.dorvino.phone.R
import kotlinx.android.synthetic.main.video_describe_fragment.*

class ProductDescribeFragment : CommonFragment() {
    override fun contentViewId(): Int {
        return R.layout.video_describe_fragment
    }


    override fun initView(savedInstanceState: Bundle?) {
        mWebView.settings.apply {
            // Images load automatically only on KitKat and later.
            loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        }
        // 清除缓存
        mWebView.clearCache(true)
        mWebView.clearHistory()
        // 是否开启JS，可能有安全隐患
        mWebView.settings.javaScriptEnabled = false
        mWebView.setSaveEnabled(true) // 是否保存视图状态
        mWebView.isVerticalScrollBarEnabled = false // 是否显示滚动
        mWebView.isHorizontalScrollBarEnabled = false // 是否显示滚动
        // 不使用缓存
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // An empty WebChromeClient keeps the default behaviour for all callbacks.
        mWebView.webChromeClient = object : WebChromeClient() {}
    }

    override fun initData() {
        // A missing argument becomes an empty string, which renders an empty HTML page.
        val data = arguments?.getString("data") ?: ""
        loadContent(data)
    }



    private fun loadContent(dataResource: String) {
        if (dataResource.startsWith("http", true) || dataResource.startsWith("https", true)) {
            mWebView.loadUrl(dataResource)
        } else {
            // With a null base URL, relative links in the fragment have no base to resolve
            // against.
            mWebView.loadDataWithBaseURL(null, getHtmlData(dataResource), "text/html", "utf-8", null)
        }
        mWebView.visibility = View.VISIBLE
    }



    private fun getHtmlData(bodyHTML: String): String {
        // The viewport meta fits the page to the device width and blocks zooming, and the img rule
        // shrinks wide images to the screen width.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>" + bodyHTML + "</body></html>"
    }

    companion object {
        fun newInstances(data: String): ProductDescribeFragment {
            return ProductDescribeFragment().apply {
                arguments = Bundle().apply {
                    putString("data", data)
                }
            }
        }
    }

    override fun bindEvent() {

    }

}
