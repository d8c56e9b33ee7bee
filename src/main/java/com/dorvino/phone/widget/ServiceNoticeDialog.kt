/*
 * Agreement notice dialog that reports each of its four buttons to simpleCallback, passing the
 * clicked view's id.
 */
package com.dorvino.phone.widget

import android.content.Context
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.view.View
import android.widget.TextView
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseDialog

class ServiceNoticeDialog(context: Context, var simpleCallback: ISimpleCallback<Int>) : BaseDialog(context) {

    override fun reader(context: Context, view: View) {
        // btnService and btnPrivacy do not dismiss, so the dialog stays up after the callback
        // returns. Only btnCancel and btnOk close it.
        findViewById<TextView>(R.id.btnService).setOnClickListener {
            simpleCallback.result(it.id)

        }
        findViewById<TextView>(R.id.btnPrivacy).setOnClickListener {
            simpleCallback.result(it.id)

        }
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            simpleCallback.result(it.id)
            dismiss()
        }
        findViewById<TextView>(R.id.btnOk).setOnClickListener {
            simpleCallback.result(it.id)
            dismiss()

        }
    }

    override fun getView(): Int {
        return R.layout.dialog_service_agreement
    }
}
