// Stand-in for Android-PickerView's TimePickerView: a dialog with one NumberPicker per field
// enabled by setType (year, month, day, hour, minute, second); confirm reports the chosen Date to
// OnTimeSelectListener. Written from the app's callers.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

/**
 * Builds its dialog once on the first show() and reuses it; each field enabled in the builder's
 * type gets a platform NumberPicker starting at the current time, and changes to year or month cap
 * the day wheel. Android-PickerView draws its own WheelView wheels instead, and without isDialog
 * it attaches the picker to the activity's window rather than opening a Dialog. This stub also has
 * no setter for the start date or the year range, so the years are always 1900 to 2100.
 */
class TimePickerView internal constructor(private val b: TimePickerBuilder) {

    private var dialog: Dialog? = null
    /** Wheels for the six fields; a hidden field keeps its wheel out of the layout. */
    private val wheels = arrayOfNulls<NumberPicker>(6)

    fun show() {
        (dialog ?: createDialog().also { dialog = it }).show()
    }

    private fun createDialog(): Dialog {
        val context = b.context
        val density = context.resources.displayMetrics.density
        val now = Calendar.getInstance()
        // min, max, start value for year, month(1-12), day, hour, minute, second.
        val ranges = arrayOf(
            intArrayOf(MIN_YEAR, MAX_YEAR, now.get(Calendar.YEAR)),
            intArrayOf(1, 12, now.get(Calendar.MONTH) + 1),
            intArrayOf(1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH)),
            intArrayOf(0, 23, now.get(Calendar.HOUR_OF_DAY)),
            intArrayOf(0, 59, now.get(Calendar.MINUTE)),
            intArrayOf(0, 59, now.get(Calendar.SECOND)),
        )

        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            setBackgroundColor(b.bgColor)
        }
        for (i in 0 until 6) {
            if (!b.type.getOrElse(i) { false }) continue
            val label = b.labels[i]
            val wheel = NumberPicker(context).apply {
                descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                minValue = ranges[i][0]
                maxValue = ranges[i][1]
                value = ranges[i][2]
                wrapSelectorWheel = b.cyclic
                setFormatter { v -> (if (i == 0) "$v" else "%02d".format(v)) + if (b.centerLabel) "" else label }
            }
            wheels[i] = wheel
            row.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            if (b.centerLabel) row.addView(TextView(context).apply { text = label })
        }
        // Keeps the day wheel within the chosen month.
        wheels[0]?.setOnValueChangedListener { _, _, _ -> fitDays() }
        wheels[1]?.setOnValueChangedListener { _, _, _ -> fitDays() }

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        fun barText(text: String, color: Int) = TextView(context).apply {
            this.text = text
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val pad = (12 * density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        val cancel = barText(b.cancelText, b.cancelColor)
        val title = barText(b.titleText, b.titleColor).apply { gravity = Gravity.CENTER }
        val submit = barText(b.submitText, b.submitColor)
        cancel.setOnClickListener { dialog.dismiss() }
        submit.setOnClickListener {
            dialog.dismiss()
            b.listener.onTimeSelect(selectedCalendar().time, submit)
        }
        val bar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(b.titleBgColor)
            addView(cancel)
            addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(submit)
        }
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar, LinearLayout.LayoutParams(-1, -2))
            addView(row, LinearLayout.LayoutParams(-1, -2))
        })
        dialog.setCanceledOnTouchOutside(b.outSideCancelable)
        if (!b.dialog) {
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(b.bgColor))
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        return dialog
    }

    /** Calendar at the wheels' values; hidden fields keep the current date's values (seconds 0). */
    private fun selectedCalendar(): Calendar {
        val cal = Calendar.getInstance()
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        cal.set(Calendar.DAY_OF_MONTH, 1)
        wheels[0]?.let { cal.set(Calendar.YEAR, it.value) }
        wheels[1]?.let { cal.set(Calendar.MONTH, it.value - 1) }
        val day = wheels[2]?.value ?: Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        cal.set(Calendar.DAY_OF_MONTH, minOf(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)))
        wheels[3]?.let { cal.set(Calendar.HOUR_OF_DAY, it.value) }
        wheels[4]?.let { cal.set(Calendar.MINUTE, it.value) }
        wheels[5]?.let { cal.set(Calendar.SECOND, it.value) }
        return cal
    }

    private fun fitDays() {
        val dayWheel = wheels[2] ?: return
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, 1)
        wheels[0]?.let { cal.set(Calendar.YEAR, it.value) }
        wheels[1]?.let { cal.set(Calendar.MONTH, it.value - 1) }
        dayWheel.maxValue = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    companion object {
        private const val MIN_YEAR = 1900
        private const val MAX_YEAR = 2100
    }
}
