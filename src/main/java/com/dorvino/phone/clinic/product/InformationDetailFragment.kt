/*
 * Shows one Information item and lets the user post a comment on it. newInstances stores the item
 * in the arguments. initView sets up the WebView and the comment list, and initData reads the item
 * back and fills both. upload sends the typed comment with the stored item's id, posts a
 * RefreshEvent and clears the input on success. Every view is looked up again through requireView,
 * so these methods only work while the fragment's view exists.
 */
package com.dorvino.phone.clinic.product

import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvino.phone.R
import com.dorvino.phone.bean.Information
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.isNull

class InformationDetailFragment : CommonFragment() {

    companion object {
        /**
         * The item is stored under the key "data", which initData reads back with getSerializable.
         * The two keys must stay the same.
         */
        fun newInstances(data: Information): InformationDetailFragment {
            val fragment = InformationDetailFragment()
            val bundle: Bundle = Bundle()
            bundle.putSerializable("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created in initView and refreshed in initData. Because it is lateinit, initView must run
     * before initData or the refresh throws.
     */
    private lateinit var mInformationEvaluateAdapter: InformationEvaluateAdapter
    /**
     * Set only in initData. upload reads its id, so sending a comment depends on initData having
     * found the argument.
     */
    private lateinit var mInformation: Information


    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        // Images load automatically only on KitKat or newer. On older versions this is false.
        requireView().findViewById<WebView>(R.id.mWebView).settings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        requireView().findViewById<WebView>(R.id.mWebView).clearCache(true)
        requireView().findViewById<WebView>(R.id.mWebView).clearHistory()
        requireView().findViewById<WebView>(R.id.mWebView).settings.javaScriptEnabled = false
        requireView().findViewById<WebView>(R.id.mWebView).isSaveEnabled = true
        requireView().findViewById<WebView>(R.id.mWebView).isVerticalScrollBarEnabled = false
        requireView().findViewById<WebView>(R.id.mWebView).isHorizontalScrollBarEnabled = false
        // Together with clearCache(true) above, this makes each page load bypass the WebView
        // cache.
        requireView().findViewById<WebView>(R.id.mWebView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        requireView().findViewById<WebView>(R.id.mWebView).webChromeClient = object : WebChromeClient() {

        }
        mInformationEvaluateAdapter = InformationEvaluateAdapter()
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mInformationEvaluateAdapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = LinearLayoutManager(context)
    }

    override fun bindEvent() {
        requireView().findViewById<TextView>(R.id.btnUpload).setOnClickListener { upload() }
        // Sends the comment on Enter key-up only, so one press gives one upload. Returning false
        // lets the EditText still handle the key itself.
        requireView().findViewById<EditText>(R.id.tvContent).setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                upload()
            }
            false
        }
    }

    private fun upload() {
        Kits.XKeyboard.hideKeyboard(requireView().findViewById(R.id.tvContent))
        val mContent = requireView().findViewById<EditText>(R.id.tvContent).text.toString()
        // Stops here when isNull reports the content as empty. The prompt string is handed to
        // isNull.
        if (isNull(mContent, "请输入留言")) return
        val map = ArrayMap<String, Any>()
        // The user id comes from Config.SP under "user_Id". If it is missing, the empty string is
        // sent.
        map["userId"] = Config.SP.get("user_Id", "")
        map["informationId"] = mInformation.id
        map["discussContent"] = mContent
        // The request is composed with bindToLifecycle and RxUtils.applySchedulers before
        // subscribing. The result is handled in the XSubscriber callbacks below.
        Client.dataApi.addInformationDiscuss(map)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        if (data.isSuccess) {
                            // Only a successful result posts RefreshEvent on the bus and clears
                            // the input. On failure the typed text stays so the user can resend
                            // it. The server message is shown in both cases.
                            BusProvider.getBus().post(RefreshEvent())
                            requireView().findViewById<EditText>(R.id.tvContent).setText("")
                        }
                        toast(data.msg)
                    }

                    override fun onFail(error: NetError) {
                        // A null error message is shown as an empty toast.
                        toast(error.message ?: "")
                    }
                })
    }

    override fun initData() {
        val data: Information = arguments?.getSerializable("data") as Information?
                ?: return
        mInformation = data
        loadContent(data.informationContent)
        mInformationEvaluateAdapter.refresh(data.discussList)
    }


    private fun loadContent(dataResource: String) {
        if (dataResource.startsWith("http", true)
                || dataResource.startsWith("https", true)) {
            requireView().findViewById<WebView>(R.id.mWebView).loadUrl(dataResource)
        } else {
            // The base URL and history URL are null, and the markup is declared as text/html in
            // utf-8.
            requireView().findViewById<WebView>(R.id.mWebView).loadDataWithBaseURL(null, getHtmlData(dataResource), "text/html", "utf-8", null)
        }
        requireView().findViewById<WebView>(R.id.mWebView).visibility = View.VISIBLE
    }

    private fun getHtmlData(bodyHTML: String): String {
        // The viewport meta sets the page to the device width and turns off user zoom. The img
        // rule caps each image at 100% width, so wide images shrink to fit the screen.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>" + bodyHTML + "</body></html>"
    }


    override fun contentViewId(): Int {
        return R.layout.information_detail_fragment
    }

}
