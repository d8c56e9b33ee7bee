/*
 * Shows a page in a WebView with JavaScript on, and a plain WebViewClient keeps link navigation
 * inside the view. The title and the content come from intent extras, read in initView and in
 * initData.
 */
package com.dorvino.phone.base

import android.majiaqi.lib.common.activity.CommonActivity
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebViewClient
import com.dorvino.phone.R
import kotlinx.android.synthetic.main.base_web_activity.*

/**
 * 网页：标题取 "pageName"，"url" 是网址（http/https/file）时打开网页，否则把它当作 HTML 文本显示。
 */
class BaseWebActivity : CommonActivity() {

    override fun contentViewId(): Int {
        return R.layout.base_web_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        pageTitle.text = intent.getStringExtra("pageName").orEmpty()
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
    }

    override fun bindEvent() {
        btnBack.setOnClickListener { finish() }
    }

    override fun initData() {
        val url = intent.getStringExtra("url").orEmpty()
        if (URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url)) {
            webView.loadUrl(url)
        } else {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
