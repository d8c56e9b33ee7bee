/*
 * Shows the clinic's own page: a profile header, a banner of paid orders, and links to the other
 * clinic screens. It also lets the user replace the clinic head image. Data arrives through the
 * pull-to-refresh listener: initData starts a refresh, and the refresh fetches the clinic info and
 * the type "1" orders, which fill the header and the banner. The head image flow runs over several
 * calls in a fixed order: a click picks a photo, the picker result starts a system crop into the
 * file named by fileName, and the crop result uploads that file. The fields fileName, filePath and
 * cropPath carry state between these steps, and Config.SP supplies the ids and names used here.
 */
package com.dorvino.phone.clinic.my

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.collection.ArrayMap
import androidx.core.content.FileProvider

import com.dorvino.phone.R
import com.dorvino.phone.base.BaseFragment
import com.dorvino.phone.bean.Order
import com.dorvino.phone.bean.UploadHead
import com.dorvino.phone.clinic.address.AddressManagerFragment
import com.dorvino.phone.clinic.my.present.MyPresent
import com.dorvino.phone.clinic.order.client.ClinicOrderManagerFragment
import com.dorvino.phone.clinic.order.product.ProductOrderCenterFragment
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.response.ClinicInfoResult
import com.dorvino.phone.response.OrdersResult
import com.dorvino.phone.share.ShareFragment
import com.dorvino.phone.tools.ImageFileUtil
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zhouwei.mzbanner.MZBannerView

import io.reactivex.functions.Consumer

import java.io.File

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst

import kotlinx.android.synthetic.main.my_fragment.*

class ClinicMyFragment : BaseFragment<MyPresent>() {
    // Found in initView; it stays null if the layout has no mBannerView, and every use goes
    // through a safe call.
    private var mBannerView: MZBannerView<Order>? = null
    // Set only in the CROP_IMAGE branch just before the upload, and read again in the upload's
    // onSuccess, so it is always set by the time it is read.
    private lateinit var cropPath: String
    // Replaced with a timestamped name each time the picker opens. Both onActivityResult steps
    // rebuild the crop destination from it, so it must not change between the pick and the crop.
    var fileName = "headImage.jpg"
    private val option =
        ILoader.Options(R.mipmap.my_headimg, R.mipmap.my_headimg)

    // Passed to the picker as its preselected files. It is cleared and refilled with the one photo
    // picked, so it holds at most the last pick.
    val filePath = ArrayList<String>()
    // Request code that tells the crop result apart from the picker result in onActivityResult.
    private val CROP_IMAGE = 0x03
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.fake_status_bar)
            .setBackgroundResource(R.color.themeColor)
        mBannerView = view?.findViewById(R.id.mBannerView)
        // The account is read first because it is the fallback when no nickname is stored.
        val phone = Config.SP.get("account", "") as String
        requireView().findViewById<TextView>(R.id.userAccountV).text =
            Config.SP.get("nickname", phone) as String
        // Pulling down reloads both the clinic header and the paid-order banner.
        refreshStyle(refreshLayout, true, false)
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getClinicById()
                queryOrders("1")
            }
        })
        mBannerView?.setIndicatorRes(R.drawable.banner_dot_gray, R.drawable.banner_dot_green)
    }

    // Opens the page on the parent fragment's stack. If the parent is not an MSupportFragment, the
    // click does nothing.
    private fun startPage(fragment: MSupportFragment) {
        (parentFragment as? MSupportFragment)?.start(fragment)
    }

    override fun bindEvent() {
        // The "0" and "1" arguments choose which order list ClinicOrderManagerFragment shows.
        patientsType0.setOnClickListener {
            startPage(ClinicOrderManagerFragment.newInstance("0"))
        }
        patientsType1.setOnClickListener {
            startPage(ClinicOrderManagerFragment.newInstance("1"))
        }

        headView.setOnClickListener {
            // Storage and camera access are both requested because the picker offers the camera as
            // well as the gallery.
            rxPermissions
                .request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .subscribe { granted ->
                    if (granted) {
                        // A new name per attempt gives each crop its own output file.
                        fileName = "headImage${System.currentTimeMillis()}" + ".jpg"
                        // One image only, with the camera enabled and video and GIF hidden. The
                        // result comes back to onActivityResult under
                        // FilePickerConst.REQUEST_CODE_PHOTO.
                        FilePickerBuilder
                            .getInstance()
                            .setMaxCount(1)
                            .setSelectedFiles(filePath)
                            .setActivityTheme(R.style.FilePickerTheme)
                            .setActivityTitle("请选择上传的文件")
                            .enableVideoPicker(false)
                            .enableCameraSupport(true)
                            .showGifs(false)
                            .showFolderView(true)
                            .enableSelectAll(false)
                            .enableImagePicker(true)
                            .setCameraPlaceholder(R.drawable.custom_camera)
                            .withOrientation(-1)
                            .pickPhoto(this)
                        context?.overridePendingTransition(
                            R.anim.common_move_right_in_activity,
                            R.anim.common_move_left_out_activity
                        )
                    } else {
                        toast("权限未许可无法使用！")
                    }
                }
        }


        btnShare.setOnClickListener { startPage(ShareFragment()) }
        orderCenterBtn.setOnClickListener { startPage(ProductOrderCenterFragment()) }
        addressBtn.setOnClickListener { startPage(AddressManagerFragment.newInstances(false)) }
        myClass.setOnClickListener { startPage(MyClassFragment()) }
        appRemark.setOnClickListener { startPage(AppRemarkFragment()) }
        btnService.setOnClickListener {
            // The permission is requested first, even though ACTION_DIAL only opens the dialer
            // with the number filled in.
            rxPermissions.request(Manifest.permission.CALL_PHONE)
                .subscribe { granted ->
                    if (granted) {
                        // Any failure to start the dial intent, such as a device without a dialer,
                        // is caught and shown as a toast instead of crashing.
                        try {
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:12345678900")
                            startActivity(intent)
                        } catch (e: Exception) {
                            toast("未发现拨号功能")
                        }
                    } else {
                        toast("权限未许可无法使用！")
                    }
                }
        }
        settingBtn.setOnClickListener { startPage(SettingFragment()) }
        mPrescient.setOnClickListener {
            startPage(ClinicPrescriptionFragment())
        }
    }

    override fun buildPresent(): MyPresent? = MyPresent()

    // startRefresh fires the refresh listener from initView, so the first load runs the same code
    // path as a pull-down.
    override fun initData() {
        refreshLayout.startRefresh()
    }

    override fun contentViewId(): Int = R.layout.my_fragment

    // orderType is sent as the request's "orderType" value; the refresh listener always passes
    // "1".
    fun queryOrders(orderType: String) {
        // The refresh indicator stops as soon as the request is sent, not when it completes.
        refreshLayout.finishRefreshing()
        val map = ArrayMap<String, Any>()
        map.put("clinicId", Config.SP.get("user_Id", "") as String)
        map["orderType"] = orderType
        Client.observe(Client.dataApi.getPatientsList(map))
            .compose<OrdersResult>(bindToLifecycle())
            .subscribe(object : XSubscriber<OrdersResult>() {
                override fun onSuccess(data: OrdersResult) {
                    // A failed response or an empty patient list hides the banner card, the same
                    // as having no paid orders.
                    if (data.isSuccess && !data.patients.isNullOrEmpty()) {
                        // Only orders whose isPay is "1" go into the banner. For example, 3
                        // patients with 2 marked "1" give a 2-page banner that rotates every 4000
                        // ms.
                        val paidOrders = data.patients
                            .filter { it?.isPay == "1" }.toMutableList()
                        if (!paidOrders.isNullOrEmpty()) {
                            requireView().findViewById<CardView>(R.id.contentView).visibility =
                                View.VISIBLE
                            mBannerView?.setPages(paidOrders, BannerHolderCreator)
                            mBannerView?.setDuration(4000)
                            mBannerView?.start()
                        } else {
                            requireView().findViewById<CardView>(R.id.contentView).visibility =
                                View.GONE
                        }
                    } else {
                        requireView().findViewById<CardView>(R.id.contentView).visibility =
                            View.GONE
                    }
                }

                override fun onFail(error: NetError) {
                    toast(error.message ?: "")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The destination is computed before branching so that both the crop request and the crop
        // result use the same file, derived from the current fileName.
        val destinationUri = getOutputHeaderUri(fileName)
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    // Only the first selected photo is used; a missing or empty list ends the flow
                    // without cropping.
                    if (photoPaths.isNullOrEmpty()) return
                    val photoPath = photoPaths[0]
                    filePath.clear()
                    filePath.add(photoPath)
                    val photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(
                            context!!,
                            "com.dorvino.phone.droidninja.filepicker.provider",
                            File(photoPath)
                        )
                    } else {
                        Uri.fromFile(File(photoPath))
                    }
                    try {
                        val intent = Intent("com.android.camera.action.CROP")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        }
                        // The extras below ask for a 1:1 crop scaled to 600 by 600 and written as
                        // a JPEG to destinationUri. Because "return-data" is false, the image is
                        // not returned inside the result intent.
                        intent.setDataAndType(photoUri, "image/*")
                        // set crop properties
                        intent.putExtra("crop", "true")
                        // aspect ratio x, y
                        intent.putExtra("aspectX", 1)
                        intent.putExtra("aspectY", 1)
                        // output size x, y
                        intent.putExtra("outputX", 600)
                        intent.putExtra("outputY", 600)
                        intent.putExtra("scale", true)
                        //设置裁剪图片保存的URI地址
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri)
                        intent.putExtra("return-data", false)
                        intent.putExtra(
                            "outputFormat",
                            Bitmap.CompressFormat.JPEG.toString()
                        )
                        intent.putExtra("noFaceDetection", true) // no face detection
                        // The crop result comes back under CROP_IMAGE and is handled by the branch
                        // below.
                        startActivityForResult(intent, CROP_IMAGE)
                    } catch (e: ActivityNotFoundException) {
                        toast("当前设备不支持头像剪裁功能")
                    }
                }
            }
        } else if (requestCode == CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The cropped file is read back from the path of the URI passed to the crop
                    // activity; a URI with no path ends the handler.
                    val path = destinationUri.path ?: return
                    cropPath = path
                    // The image is sent base64-encoded together with the clinic id. Any exception
                    // while reading or encoding the file is caught below and shown as a toast.
                    val iconBase64 = ImageFileUtil.encodeBase64File(cropPath)
                    val clinicId = Config.SP.get("user_Id", "") as String
                    val uploadHead = UploadHead(clinicId, iconBase64)
                    Client.dataApi
                        .setClinicIcon(uploadHead)
                        .compose<BaseResult>(bindToLifecycle())
                        .compose(RxUtils.applySchedulers())
                        .doOnSubscribe(Consumer { showLoading("正在上传") })
                        .subscribe(object : XSubscriber<BaseResult>() {
                            override fun onSuccess(data: BaseResult) {
                                hideLoading()
                                if (data.isSuccess) {
                                    // After a successful upload, the local cropped file is shown
                                    // as a circular head image, without fetching clinic info
                                    // again.
                                    ILFactory.getLoader().loadCircle(
                                        cropPath,
                                        requireView().findViewById<ImageView>(R.id.headView),
                                        option
                                    )
                                } else {
                                    toast(data.msg)
                                }
                            }

                            override fun onFail(error: NetError) {
                                hideLoading()
                                toast(error.message ?: "")
                            }
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast("头像读取失败")
                }
            }
        }
    }

    /**
     * 头像裁剪后的保存地址
     */
    private fun getOutputHeaderUri(name: String): Uri {
        // The cropped image is saved in the root of external storage under the given name.
        val path = Environment.getExternalStorageDirectory()
        return Uri.parse("file:///" + path.path + "/" + name)
    }

    // Loads the clinic record for the stored user id into the header and stores some of its fields
    // in the preferences.
    private fun getClinicById() {
        val userId = Config.SP.get("user_Id", "") as String
        Client.dataApi.getClinicById(userId)
            .compose<ClinicInfoResult>(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<ClinicInfoResult>() {
                override fun onSuccess(data: ClinicInfoResult) {
                    if (data.isSuccess) {
                        // A missing clinic type is stored as 1.
                        Config.SP.put("vipStatus", data.data?.clinicType ?: 1)
                        // A missing icon URL is passed on as an empty string. option supplies
                        // R.mipmap.my_headimg as the placeholder and error image.
                        ILFactory.getLoader().loadCircle(
                            data.data?.clinicIcon ?: "",
                            requireView().findViewById<ImageView>(R.id.headView),
                            option
                        )
                        // The name falls back from the clinic name, to the stored nickname, to the
                        // stored account, to an empty string.
                        requireView().findViewById<TextView>(R.id.userAccountV).text =
                            data.data?.clinicName
                                ?: Config.SP.get("nickname", Config.SP.get("account", "") as String) as String
                        // A missing invitation code is stored as an empty string.
                        Config.SP.put("inviteCode", data.data?.invitationCode ?: "")
                    }
                }

                override fun onFail(error: NetError) {
                    toast(error.message ?: "")
                }
            })
    }
}
