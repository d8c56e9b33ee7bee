/*
 * Confirmation dialog inflated from message_dialog through BaseDialog. Callers chain setTitle and
 * setRight, then call showView, which stores the listener, sets the message and chooses one or two
 * buttons. Each button reports to the listener and dismisses. setCancelable(false) means only the
 * buttons close it.
 */
package com.dorvino.phone.widget

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseDialog

class MessageDialog(context: Context) : BaseDialog(context) {
    private var listener: DialogEvent? = null
    fun setTitle(title: String): MessageDialog {
        findViewById<TextView>(R.id.tvTitle)?.text = title
        return this
    }
     /**
      * Sets the label of the confirm button, btnOk.
      */
     fun setRight(btn: String): MessageDialog {
        findViewById<TextView>(R.id.btnOk)?.text = btn
        return this
    }
    override fun reader(context: Context, view: View) {
        setCancelable(false)
        findViewById<TextView>(R.id.btnCancel)?.setOnClickListener {
            // The listener is notified before dismissing. With a null listener, the click only
            // dismisses.
            listener?.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.btnOk)?.setOnClickListener {
            listener?.onTrue()
            dismiss()
        }
    }

    fun showView(
        listener: DialogEvent?,
        singleBtn: Boolean,
        message: String){
        // A call made while the dialog is showing is ignored entirely, including its new listener
        // and message.
        if (!isShowing) {
            this.listener = listener
            findViewById<TextView>(R.id.description)?.text = message
            // Passing false makes leftView visible again, so a reused dialog does not keep a
            // single-button layout from an earlier call.
            if (singleBtn){
                findViewById<LinearLayout>(R.id.leftView)?.visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.leftView)?.visibility = View.VISIBLE
            }
            show()
        }
    }

    override fun getView(): Int {
        return R.layout.message_dialog
    }

    interface DialogEvent {
        fun onTrue()
        fun onCancel()
    }
}
