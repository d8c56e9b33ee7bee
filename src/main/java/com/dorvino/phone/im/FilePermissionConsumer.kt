/*
 * Receives the result of a permission request. When it is granted, opens a one-file photo picker
 * for the activity with its current selection pre-marked and applies a slide transition; when it
 * is denied, shows a toast instead. It reaches the activity through the FilePickClickListener that
 * created it.
 */
package com.dorvino.phone.im

import android.content.pm.ActivityInfo
import com.dorvino.phone.R
import droidninja.filepicker.FilePickerBuilder
import io.reactivex.functions.Consumer

internal class FilePermissionConsumer(
    private val listener: FilePickClickListener
) : Consumer<Boolean> {
    override fun accept(isGranted: Boolean) {
        if (isGranted) {
            // Max count 1 limits the pick to a single file, and the activity's filePath list marks
            // what is already chosen.
            FilePickerBuilder.instance
                .setMaxCount(1)
                .setSelectedFiles(listener.activity.filePath)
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
                .pickPhoto(listener.activity)
            // This runs right after pickPhoto starts the picker, so the slide animation applies to
            // that launch.
            listener.activity.context.overridePendingTransition(
                R.anim.common_move_right_in_activity,
                R.anim.common_move_left_out_activity
            )
        } else {
            listener.activity.toast("权限未许可无法使用！")
        }
    }
}
