/*
 * Ends the current order on click. When a remark exists, finishOrder runs at once; without one, a
 * dialog warns that no prescription was written, and only its confirm button calls finishOrder.
 */
package com.dorvino.phone.im

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View

internal class FinishOrderClickListener(
    private val activity: ClientActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val remark = activity.order?.remark
        // A null order gives a null remark, which also counts as empty, so the warning dialog
        // shows.
        if (TextUtils.isEmpty(remark)) {
            AlertDialog.Builder(activity.context)
                .setTitle("结束交流")
                .setMessage("本次咨询尚未填写处方，是否继续当前操作")
                .setPositiveButton("继续", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        activity.finishOrder()
                    }
                })
                .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                    }
                })
                .show()
        } else {
            activity.finishOrder()
        }
    }
}
