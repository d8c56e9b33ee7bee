package com.dorvino.phone.base

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window

/**
 * A dialog whose content is the layout from getView(); reader() gets the inflated view as soon as
 * the dialog is constructed, so subclasses can bind and look up views before show().
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(getView(), null)
        setContentView(view)
        reader(context, view)
    }

    abstract fun getView(): Int

    abstract fun reader(context: Context, view: View)
}
