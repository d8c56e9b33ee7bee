/*
 * Lets the user review a product order. The order's items are listed, and the page collects a
 * comment text and up to three photos. On submit, the photos are compressed and Base64-encoded,
 * then one comment request is sent per item. The chosen photos live in filePath: the picker result
 * replaces it, the album's remove callback shrinks it, and the submit chain reads it. A successful
 * submission posts refresh events for two order tabs and closes the page.
 */
package com.dorvino.phone.clinic.order.product

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvino.phone.R
import com.dorvino.phone.bean.ProductOrder
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.ImageFileUtil
import com.dorvino.phone.widget.NoSlideGridView
import com.zxy.tiny.Tiny
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe

/**
 * 商品订单评价：一段评价文字和最多3张图片，按 ProductOrder.Evaluate 的样子对订单里每件商品各发一条
 * Api.orderComment（orderId, productId, userId, commentContent, commentImg）。
 */
class OrderEvaluateEditorFragment : CommonFragment() {

    private lateinit var mNewsAlbumAdapter: NewsAlbumAdapter
    /**
     * Shows the order's items read-only; it is filled once in initData.
     */
    private lateinit var mAdapter: OrderProductAdapter

    /** Local paths of the chosen photos, at most three; each picker result replaces the list. */
    private var filePath: ArrayList<String> = arrayListOf()

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.pageTitle).text = "评价"

        mNewsAlbumAdapter = NewsAlbumAdapter(requireContext())
        requireView().findViewById<NoSlideGridView>(R.id.albumResult).adapter = mNewsAlbumAdapter

        mAdapter = OrderProductAdapter()
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mAdapter
    }

    override fun bindEvent() {
        // i is the tapped cell's position. The size check keeps the last photo of a full grid from
        // opening the picker.
        requireView().findViewById<NoSlideGridView>(R.id.albumResult).setOnItemClickListener { parent, _, i, _ ->
            // The last cell is the "add" cell while fewer than three photos are chosen.
            if (i == parent.childCount - 1 && filePath.size != NewsAlbumAdapter.MAX_COUNT) {
                // Storage and camera permissions are asked for together; the picker opens only if
                // all are granted, and otherwise a toast explains why.
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted) {
                            // The current paths are handed in, so the picker opens with them
                            // already selected; its answer arrives in onActivityResult.
                            FilePickerBuilder.instance
                                .setMaxCount(NewsAlbumAdapter.MAX_COUNT)
                                .setSelectedFiles(filePath)
                                .setActivityTheme(R.style.FilePickerTheme)
                                .setActivityTitle("请选择上传的图片")
                                .enableCameraSupport(true)
                                .enableImagePicker(true)
                                .setCameraPlaceholder(R.mipmap.custom_camera)
                                .pickPhoto(this)
                        } else {
                            toast("权限未许可无法使用！")
                        }
                    }
            }
        }
        // Removing a photo drops its path and redraws the grid, which brings the add cell back
        // once fewer than three photos remain.
        mNewsAlbumAdapter.setSimpleCallback(object : ISimpleCallback<String> {
            override fun result(data: String) {
                filePath.remove(data)
                mNewsAlbumAdapter.update(filePath)
            }
        })
    }

    override fun initData() {
        // The order comes from newInstances; its orderItems drive both the product list and the
        // per-item requests.
        val order = arguments?.getSerializable("order") as ProductOrder
        mAdapter.refresh(order.orderItems)
        requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener {
            // The text cleaned by replaceBlank is what gets checked for emptiness, and it is also
            // what gets sent.
            val content = RegularUtils.replaceBlank(requireView().findViewById<EditText>(R.id.contentView).text.toString())
            if (Kits.XEmpty.check(content)) {
                toast("请填写评价内容")
                return@setOnClickListener
            }
            showLoading("提交中")
            // One Flowable first emits the image string, then flatMap turns it into the per-item
            // comment requests.
            Flowable.create(FlowableOnSubscribe<String> {
                // With no photos, commentImg is sent empty; otherwise the files are compressed
                // synchronously as one batch.
                if (Kits.XEmpty.check(filePath)) {
                    it.onNext("")
                } else {
                    // Compressed photos as comma-separated Base64 strings, as the refund request sends them.
                    val result = Tiny.getInstance().source(filePath.toTypedArray()).batchAsFile()
                        .withOptions(Tiny.FileCompressOptions()).batchCompressSync()
                    // Three output files give three Base64 strings joined as "b1,b2,b3"; a null
                    // compression result gives an empty string.
                    it.onNext((result?.outfiles ?: arrayListOf()).joinToString(",") { path -> ImageFileUtil.encodeBase64File(path) })
                }
                it.onComplete()
            }, BackpressureStrategy.ERROR)
                .flatMap { images ->
                    // One comment per product of the order, one after another; the first refusal
                    // stops the rest and is the result shown.
                    Flowable.fromIterable(order.orderItems).concatMap { item ->
                        val params = ArrayMap<String, Any>()
                        // Every request carries the same content and images and only productId
                        // changes, so an order with two items sends two requests.
                        params["orderId"] = order.id
                        params["productId"] = item.productId
                        // The user id saved under "user_Id" in Config.SP, or "" if none was
                        // stored.
                        params["userId"] = Config.SP.get("user_Id", "") as String
                        params["commentContent"] = content
                        params["commentImg"] = images
                        Client.dataApi.orderComment(params)
                    }.takeUntil { result -> !result.isSuccess }.takeLast(1)
                }
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    // Because of takeLast(1), this runs once with the last answer kept: either the
                    // first refusal, or the final item's answer when all succeeded.
                    override fun onSuccess(data: BaseResult) {
                        hideLoading()
                        toast(data.msg)
                        // Only a success closes the page; on a refusal the message is shown and
                        // the form stays filled for another try.
                        if (data.isSuccess) {
                            // The order leaves the received tab (3) for the reviewed tab (4).
                            BusProvider.getBus().post(RefreshEvent(3))
                            BusProvider.getBus().post(RefreshEvent(4))
                            pop()
                        }
                    }

                    // An error anywhere in the chain ends here; the loading dialog is hidden and
                    // the page stays open.
                    override fun onFail(error: NetError) {
                        hideLoading()
                        toast(error.message ?: "")
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result of the photo picker started in bindEvent.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // The picker's list replaces filePath instead of adding to it, since the current paths
            // were handed to the picker; a missing list empties the selection.
            filePath = data.getStringArrayListExtra("SELECTED_PHOTOS") ?: arrayListOf()
            mNewsAlbumAdapter.update(filePath)
        }
    }

    override fun contentViewId(): Int = R.layout.order_evaluate_editor_fragment

    override fun swipeBackEnable(): Boolean = true

    companion object {
        /**
         * Stores the order under "order", which initData casts back to ProductOrder.
         */
        fun newInstances(order: ProductOrder): OrderEvaluateEditorFragment {
            val fragment = OrderEvaluateEditorFragment()
            val bundle = Bundle()
            bundle.putSerializable("order", order)
            fragment.arguments = bundle
            return fragment
        }
    }
}
