/*
 * Provides shared helpers for fragments that let the user pick and upload images. It offers two
 * iOS-style bottom sheets, a permission-gated file picker and a compression step that returns a
 * Flowable. chooseFile reads filesMap using imgChooseType as the key, so a subclass should set
 * imgChooseType before calling it. The picker launches from this fragment, so the chosen file
 * comes back to this fragment's result callbacks.
 */
package com.dorvino.phone.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILoader
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import com.dorvino.phone.R
import com.dorvino.phone.widget.ios.ActionSheetDialog
import com.dorvino.phone.widget.ios.LabelData
import com.dorvino.phone.widget.ios.OnItemClickListener
import com.zxy.tiny.Tiny
import droidninja.filepicker.FilePickerBuilder
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Consumer
import java.io.File

abstract class BaseImageFragment : CommonFragment() {

    /**
     * Key that chooseFile uses to look up the currently chosen file in filesMap.
     */
    var imgChooseType:String = ""
    /**
     * Chosen files keyed by choice type; the code here only reads it, at chooseFile.
     */
    var filesMap = ArrayMap<String,File>()
    /**
     * Created on first access and then reused, so every load that uses it scales images with
     * FIT_CENTER.
     */
    val option: ILoader.Options by lazy {
        val options = ILoader.Options.defaultOptions()
        options.setScaleType(ImageView.ScaleType.FIT_CENTER)
        options
    }


    /**
     * Passes the caller's listener straight to the sheet, so the caller decides what a tap does.
     */
    fun showBottomSelectView(data: List<LabelData>, onItemClickL: OnItemClickListener<*>) {
        ActionSheetDialog(context, data, null).isTitleShow(false)
                .cancelText(ContextCompat.getColor(context, R.color.textColor))
                .itemTextColor(ContextCompat.getColor(context, R.color.textColor))
                .setOnOperationItemClickL(onItemClickL).show()
    }


    /**
     * Writes the picked item into the TextView itself: itemId goes into the tag and itemName into
     * the visible text, so callers later read the selected id from textView.tag.
     */
    fun showBottomSelectView(data: List<LabelData>, textView: TextView) {
        ActionSheetDialog(context, data, null).isTitleShow(false)
                .cancelText(ContextCompat.getColor(context, R.color.textColor))
                .itemTextColor(ContextCompat.getColor(context, R.color.textColor))
                .setOnOperationItemClickL(object : OnItemClickListener<LabelData>{
                    override fun onItemResult(data: LabelData) {
                        textView.tag = data.itemId
                        textView.text = data.itemName
                    }
                }).show()
    }


    /**
     * 申请权限使用文件
     */
    @SuppressLint("CheckResult")
    fun chooseFile() {
        // RxPermissions emits one combined Boolean here, which is true only when all three
        // permissions are granted.
        getRxPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).subscribe(object:Consumer<Boolean> {
            override fun accept(granted: Boolean) {
                if (granted) {
                    val photoPaths: ArrayList<String> = arrayListOf()
                    val file = filesMap[imgChooseType]
                    // With no file stored for the current key, an empty path is added, so the list
                    // always holds exactly one entry.
                    photoPaths.add(file?.absolutePath ?: "")
                    // The picker allows a single photo, with the camera enabled and video and GIFs
                    // off; pickPhoto uses this fragment as the launcher.
                    FilePickerBuilder.getInstance().setMaxCount(1)
                            .setSelectedFiles(photoPaths)
                            .setActivityTheme(R.style.FilePickerTheme)
                            .setActivityTitle("请选择上传的文件")
                            .enableVideoPicker(false)
                            .enableCameraSupport(true)
                            .showGifs(false)
                            .showFolderView(true)
                            .enableSelectAll(false)
                            .enableImagePicker(true)
                            .setCameraPlaceholder(R.mipmap.custom_camera)
                            .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .pickPhoto(this@BaseImageFragment)
                    // Applied right after launching the picker so the picker slides in from the
                    // right.
                    context.overridePendingTransition(
                            R.anim.common_move_right_in_activity,
                            R.anim.common_move_left_out_activity
                    )
                } else {
                    // Any single denial ends up here, and the picker is not opened.
                    toast("权限未许可无法使用！")
                }
            }
        })
    }


    /**
     * 异步压缩图片
     */
    fun compressSync(filePath:String,errorMessage:String):Flowable<String>{
        // Runs the compression inside the subscription, so it blocks whatever thread the caller
        // subscribes on; an empty filePath emits an empty string without an error, so callers can
        // chain an optional image.
        return Flowable.create(FlowableOnSubscribe<String> { emitter ->
            if(TextUtils.isEmpty(filePath)){
                emitter.onNext("")
            }else{
                // Tiny's compressSync blocks until the compressed file is written.
                val result = Tiny.getInstance().source(filePath).asFile()
                        .withOptions(Tiny.FileCompressOptions())
                        .compressSync()
                var outfile:String = result.outfile ?: ""
                // A missing output path is treated as failure and reported with the caller's
                // errorMessage.
                if (TextUtils.isEmpty(outfile)) {
                    emitter.onError(Exception(errorMessage))
                } else {
                    emitter.onNext(outfile)
                }
            }
        }, BackpressureStrategy.ERROR)
    }

}
