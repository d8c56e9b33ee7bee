/*
 * Shows a series' course introduction in a WebView, either as a remote page or as an HTML
 * fragment. initView configures the WebView with JavaScript off and no caching, and keeps every
 * followed link inside it. initData then passes curriculumIntro from the arguments to loadContent.
 */
package com.dorvino.phone.clinic.video

import android.majiaqi.lib.common.fragment.CommonFragment
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorvino.phone.R
import com.dorvino.phone.bean.VideoSeries
import kotlinx.android.synthetic.main.video_describe_fragment.*

class VideoDescribeFragment : CommonFragment() {

    companion object {
        fun newInstances(data: VideoSeries): VideoDescribeFragment {
            val instance = VideoDescribeFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            instance.arguments = bundle
            return instance
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Images load automatically only on KitKat and later.
        mWebView.settings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        mWebView.clearCache(true)
        mWebView.clearHistory()
        mWebView.settings.javaScriptEnabled = false
        mWebView.isSaveEnabled = true
        mWebView.isVerticalScrollBarEnabled = false;
        mWebView.isHorizontalScrollBarEnabled = false;
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.webChromeClient = object : WebChromeClient() {
        }
        mWebView.webViewClient = object : WebViewClient() {
            // Each link is loaded in this same WebView. Returning true stops the system from
            // handing the link to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }
        }
    }

    override fun initData() {
        val data = arguments?.getSerializable("data") as? VideoSeries
        data?.let {
            loadContent(it.curriculumIntro)
        }
    }

    private fun loadContent(dataResource: String) {
        if (dataResource.startsWith("http", true) || dataResource.startsWith("https", true)) {
            mWebView.loadUrl(dataResource)
        } else {
            mWebView.loadDataWithBaseURL(null, getHtmlData(dataResource), "text/html", "utf-8", null)
        }
        mWebView.visibility = View.VISIBLE
    }

    private fun getHtmlData(bodyHTML: String): String {
        // The viewport meta tag fits the page to the device width, and the style caps images at
        // 100% width so wide pictures do not overflow.
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    override fun bindEvent() {
    }

    override fun contentViewId(): Int {
        return R.layout.video_describe_fragment
    }
}
