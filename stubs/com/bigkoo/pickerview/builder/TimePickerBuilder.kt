// Stand-in for Android-PickerView's TimePickerBuilder: collects the options of a date/time picker
// dialog and builds a TimePickerView, written from the app's callers.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(internal val context: Context, internal val listener: OnTimeSelectListener) {
    /** Which of year, month, day, hour, minute, second are shown. */
    internal var type = booleanArrayOf(true, true, true, false, false, false)
    internal var cancelText = "取消"
    internal var submitText = "确定"
    internal var titleText = ""
    internal var outSideCancelable = true
    internal var cyclic = false
    internal var titleColor = Color.BLACK
    internal var submitColor = Color.BLUE
    internal var cancelColor = Color.BLUE
    internal var titleBgColor = Color.LTGRAY
    internal var bgColor = Color.WHITE
    internal var labels = arrayOf("年", "月", "日", "时", "分", "秒")
    internal var centerLabel = true
    internal var dialog = false

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setTitleText(text: String) = apply { titleText = text }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    fun isCyclic(cyclic: Boolean) = apply { this.cyclic = cyclic }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }
    fun setBgColor(color: Int) = apply { bgColor = color }

    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }

    /** true: one label beside each wheel; false: the label follows every value. */
    fun isCenterLabel(center: Boolean) = apply { centerLabel = center }

    /** true: centred dialog; false: panel at the bottom of the screen. */
    fun isDialog(dialog: Boolean) = apply { this.dialog = dialog }

    fun build() = TimePickerView(this)
}
