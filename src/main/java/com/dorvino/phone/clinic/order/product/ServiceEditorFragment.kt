/*
 * Shows an after-sales refund form for one ProductOrder, then posts a refund request with the
 * order's items, its total, a reason and up to three picked photos or videos. The order arrives as
 * a serialized argument set by newInstances and is read back in initData. filePath is the shared
 * selection: the picker result replaces it, the album adapter's callback removes entries from it,
 * and the upload reads it. On submit the files are compressed, Base64-encoded and joined, then
 * sent with the order id and the cleaned reason. Success notifies listeners over the bus and pops
 * the page.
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

class ServiceEditorFragment : CommonFragment() {

    private lateinit var mNewsAlbumAdapter: NewsAlbumAdapter
    private lateinit var mAdapter:OrderProductAdapter
    override fun initView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        view!!.findViewById<TextView>(R.id.pageTitle).text = "申请售后"

        // The album grid shows the current filePath entries, and the update calls further down
        // keep it in step with that list.
        mNewsAlbumAdapter = NewsAlbumAdapter(context!!)
        view!!.findViewById<NoSlideGridView>(R.id.albumResult).adapter = mNewsAlbumAdapter

        mAdapter = OrderProductAdapter()
        view!!.findViewById<RecyclerView>(R.id.dataView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.dataView).adapter = mAdapter

    }

    override fun bindEvent() {

        // Each tap first asks for storage and camera permissions, and the picker can open only
        // when the request reports them granted.
        view!!.findViewById<NoSlideGridView>(R.id.albumResult).setOnItemClickListener {parent ,view, i, l  ->

            rxPermissions!!.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            ).subscribe { aBoolean ->
                if (aBoolean) {

                    // Only a tap on the last grid cell opens the picker, and not once three files
                    // are chosen, matching setMaxCount(3). The picker is seeded with the current
                    // list so that earlier choices stay selected.
                    if (i == parent.childCount - 1 && filePath.size != 3 ) {

                        FilePickerBuilder
                                .instance
                                .setMaxCount(3)
                                .setSelectedFiles(filePath)
                                .setActivityTheme(R.style.FilePickerTheme)
                                .setActivityTitle("请选择上传的文件")
                                .enableVideoPicker(true)
                                .enableCameraSupport(true)
                                .showGifs(false)
                                .showFolderView(true)
                                .enableSelectAll(false)
                                .enableImagePicker(true)
                                .setCameraPlaceholder(R.mipmap.custom_camera)
                                .withOrientation(-1)
                                .pickPhoto(this)
                        context!!.overridePendingTransition(R.anim.common_move_right_in_activity, R.anim.common_move_left_out_activity)
                    }
                } else {
                    toast("权限未许可无法使用！")
                }
            }

        }

        // The adapter reports a path to remove, which is dropped from filePath before the grid is
        // redrawn. When the list is already empty, nothing happens.
        mNewsAlbumAdapter.setSimpleCallback(object: ISimpleCallback<String> {
            override fun result(data: String) {
                if (filePath.isNotEmpty()) {

                    filePath.remove(data)

                    mNewsAlbumAdapter.update(filePath)
                }
            }
        })

    }

    override fun initData() {

        // The cast relies on newInstances having stored a ProductOrder under "order".
        val order = arguments?.getSerializable("order") as ProductOrder

        mAdapter.refresh(order.orderItems)

        view!!.findViewById<TextView>(R.id.totalMoney).text = "退款金额：${order.totalPrice}"

        view!!.findViewById<Button>(R.id.btnUpload).setOnClickListener {

            // A blank reason stops the upload before any file compression starts.
            if ( Kits.XEmpty.check(view!!.findViewById<EditText>(R.id.remarkView).text.toString()) ) {
                toast("请输入您的退款原因")
                return@setOnClickListener
            }

            Flowable.create(FlowableOnSubscribe<String> {

                // With no files selected, an empty string is emitted and sent as refundImg.
                if(Kits.XEmpty.check(filePath)) {
                    it.onNext("")
                } else {
                    // Compression runs synchronously inside the Flowable source and batches every
                    // selected path into output files.
                    var result = Tiny.getInstance().source(filePath.toTypedArray()).batchAsFile().withOptions(Tiny.FileCompressOptions()).batchCompressSync()

                    // Compressed images as comma-separated Base64 strings
                    val sb = StringBuilder()
                    result?.outfiles?.forEach { path ->
                        sb.append(ImageFileUtil.encodeBase64File(path)).append(",")
                    }

                    // Drops the trailing comma, so two files give "A,B," which becomes "A,B".
                    sb.delete(sb.length - 1, sb.length)

                    val imagePath = sb.toString()
                    it.onNext(imagePath)
                }
            }, BackpressureStrategy.ERROR)
                    .compose(bindToLifecycle())
                    .flatMap {
                        val para = ArrayMap<String, Any>()
                        para["orderId"] = order.id
                        // The reason is read again from the EditText at send time and passed
                        // through RegularUtils.replaceBlank.
                        para["refundContent"] = RegularUtils.replaceBlank(view!!.findViewById<EditText>(R.id.remarkView).text.toString())
                        para["refundImg"] = it
                        Client.dataApi.applyRefund(para)
                    }.compose(bindToLifecycle()).compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseResult>() {
                        override fun onSuccess(data: BaseResult) {
                            toast(data.msg)
                            // The server message is shown in every case, but only a successful
                            // result posts RefreshEvent(2) and RefreshEvent(3) and closes this
                            // page.
                            if (data.isSuccess) {
                                BusProvider.getBus().post(  RefreshEvent(2))
                                BusProvider.getBus().post(  RefreshEvent(3))
                                pop()
                            }
                        }

                        override fun onFail(error: NetError) {
                            toast(error.message?:"")
                        }

                    })


        }
    }

    var filePath: ArrayList<String> = arrayListOf()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            // Result of the photo picker started in bindEvent
            FilePickerConst.REQUEST_CODE_PHOTO -> if (resultCode == Activity.RESULT_OK && data != null) {

                // A missing extra becomes an empty list, which the next check treats as no
                // selection, so filePath stays unchanged.
                val path = data.getStringArrayListExtra("SELECTED_PHOTOS") ?: arrayListOf()

                if (Kits.XEmpty.check(path)) return

                // The whole list is replaced because the picker was seeded with the existing
                // selection and returns the full set.
                filePath = path

                mNewsAlbumAdapter.update(filePath)
            }
        }

    }

    override fun contentViewId(): Int =  R.layout.service_editor_fragment

    companion object {
        /**
         * Stores the order under "order", the key that initData reads back.
         */
        fun newInstances(order: ProductOrder) = ServiceEditorFragment().apply {
            arguments = Bundle().apply {
                putSerializable("order", order)
            }
        }
    }
}
