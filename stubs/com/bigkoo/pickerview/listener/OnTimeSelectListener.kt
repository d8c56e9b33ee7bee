// Stand-in for Android-PickerView's OnTimeSelectListener, written from the app's callers.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

interface OnTimeSelectListener {
    /** [v] is the confirm button that was clicked. */
    fun onTimeSelect(date: Date, v: View)
}
