/*
 * Dialog for editing an order's remark, keeping an unsent draft per order id in Config.SP.
 * bindCallback must run before the buttons are used: it records the order id and fills the field
 * with the saved draft if there is one, otherwise with the given remark. Upload rejects empty
 * text, removes the orderId entry from the "MzShare" store and passes the text to the callback.
 * Cancel saves the text as a draft and dismisses.
 */
package com.dorvino.phone.widget

import android.content.Context
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.tools.other.RegularUtils
import android.majiaqi.lib.tools.other.SPUtil
import android.majiaqi.lib.tools.other.ToastHelper
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseDialog
import com.dorvino.phone.config.Config

class RemarkDialog(context: Context) : BaseDialog(context) {
    private var mICallback: ISimpleCallback<String>? = null;
    /**
     * Key under which drafts are saved and read; set by bindCallback.
     */
    private var orderId: String = ""

    override fun reader(context: Context, view: View) {
        findViewById<RelativeLayout>(R.id.btnBack).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.btnUpload).setOnClickListener {
            // The text is cleaned with replaceBlank before the emptiness check, so input that
            // cleans to nothing is rejected with a toast.
            val remark = RegularUtils.replaceBlank(findViewById<EditText>(R.id.remarkView).text.toString())
            if (TextUtils.isEmpty(remark)) {
                ToastHelper.DEFAULT.show("请填写处方后操作")
                return@setOnClickListener
            }
            // The dialog is not dismissed here, so the callback decides when to close it.
            SPUtil.remove(context, orderId, "MzShare")
            mICallback?.result(remark)
        }
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            val remark = RegularUtils.replaceBlank(findViewById<EditText>(R.id.remarkView).text.toString())
            // Even empty text is saved; bindCallback treats an empty draft as none and falls back
            // to the passed remark.
            Config.SP.put(orderId, remark)
            dismiss()
        }
    }

    fun bindCallback(orderId: String, remark: String, mICallback: ISimpleCallback<String>): RemarkDialog {
        this.orderId = orderId
        val draft = Config.SP.get(this.orderId, "") as String
        if (draft.isEmpty()) {
            findViewById<EditText>(R.id.remarkView).setText(remark)
        } else {
            findViewById<EditText>(R.id.remarkView).setText(draft)
        }
        // Puts the cursor at the end of the prefilled text.
        findViewById<EditText>(R.id.remarkView).setSelection(findViewById<EditText>(R.id.remarkView).text.length)
        this.mICallback = mICallback;
        return this
    }

    override fun getView(): Int {
        return R.layout.remark_dialog_view
    }
}
