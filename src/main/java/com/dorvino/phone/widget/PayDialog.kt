/*
 * Confirm dialog: btnOk reports "" to the callback given to showView and dismisses, while btnBack
 * only dismisses.
 */
package com.dorvino.phone.widget

import android.content.Context
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.view.View
import android.widget.TextView
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseDialog

class PayDialog(context: Context) : BaseDialog(context) {
    private var mICallback: ISimpleCallback<String>? = null
    override fun reader(context: Context, view: View) {
        findViewById<TextView>(R.id.btnBack).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.btnOk).setOnClickListener {
            mICallback?.result("")
            dismiss()
        }
    }

    fun showView(mICallback: ISimpleCallback<String>) {
        // The callback is replaced even when the dialog is already showing, so the latest caller
        // receives the confirm.
        this.mICallback = mICallback
        if (!isShowing) {
            show()
        }
    }

    override fun getView(): Int {
        return R.layout.pay_dialog_view
    }
}
