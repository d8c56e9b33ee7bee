/*
 * On click, requests storage and camera permissions through the activity's rxPermissions and hands
 * the grant result to FilePermissionConsumer, which opens the picker.
 */
package com.dorvino.phone.im

import android.Manifest
import android.view.View

internal class FilePickClickListener(
    val activity: ClientActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.rxPermissions.request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
            .subscribe(FilePermissionConsumer(this))
    }
}
