/*
 * Dialog button listener whose click handler takes no action.
 */
package com.dorvino.phone.im

import android.content.DialogInterface

object ShowRemarkClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
