// Stand-in for lljjcoder citypickerview's CityPicker: a bottom dialog with three linked
// NumberPickers (province, city, district) over the list given to Builder.build; confirm reports
// the three names (and the district's zipcode). Written from the app's callers.
package com.lljjcoder.citypickerview.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.lljjcoder.citypickerview.model.CityModel
import com.lljjcoder.citypickerview.model.DistrictModel
import com.lljjcoder.citypickerview.model.ProvinceModel

class CityPicker private constructor(private val b: Builder, private val provinces: List<ProvinceModel>) {

    interface OnCityItemClickListener {
        /** Called with province, city, district names, then the district's zipcode. */
        fun onSelected(vararg citySelected: String)
        fun onCancel()
    }

    class Builder(internal val context: Context) {
        internal var textSize = 18
        internal var titleTextColor = "#000000"
        internal var backgroundPop = 0
        internal var textColor = Color.BLACK
        internal var provinceCyclic = true
        internal var cityCyclic = true
        internal var districtCyclic = true
        internal var itemPadding = 5
        internal var confirmTextColor = "#0000FF"

        fun textSize(size: Int) = apply { textSize = size }
        fun titleTextColor(color: String) = apply { titleTextColor = color }
        /** Colour of the window around the picker panel; 0 leaves it transparent. */
        fun backgroundPop(color: Int) = apply { backgroundPop = color }
        fun textColor(color: Int) = apply { textColor = color }
        fun provinceCyclic(cyclic: Boolean) = apply { provinceCyclic = cyclic }
        fun cityCyclic(cyclic: Boolean) = apply { cityCyclic = cyclic }
        fun districtCyclic(cyclic: Boolean) = apply { districtCyclic = cyclic }
        /** Accepted for the caller's chain; NumberPicker always shows three rows. */
        fun visibleItemsCount(count: Int) = this
        fun itemPadding(padding: Int) = apply { itemPadding = padding }
        fun confirTextColor(color: String) = apply { confirmTextColor = color }
        fun build(provinces: List<ProvinceModel>) = CityPicker(this, provinces)
    }

    private var listener: OnCityItemClickListener? = null
    private var dialog: Dialog? = null
    private lateinit var provincePicker: NumberPicker
    private lateinit var cityPicker: NumberPicker
    private lateinit var districtPicker: NumberPicker

    fun setOnCityItemClickListener(listener: OnCityItemClickListener) {
        this.listener = listener
    }

    fun show() {
        (dialog ?: createDialog().also { dialog = it }).show()
    }

    private fun cities(): List<CityModel> = provinces.getOrNull(provincePicker.value)?.cityList ?: emptyList()

    private fun districts(): List<DistrictModel> = cities().getOrNull(cityPicker.value)?.districtList ?: emptyList()

    private fun createDialog(): Dialog {
        val context = b.context
        // The picker is a Dialog at the bottom of the screen holding platform NumberPickers, not
        // the library's own wheel views, so wheel options the library offers beyond those the
        // Builder keeps have no effect.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density

        fun picker(cyclic: Boolean) = NumberPicker(context).apply {
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            wrapSelectorWheel = cyclic
            // Text size and colour from the Builder reach the wheels only on Android 10 and later,
            // where NumberPicker has these setters; older versions keep the platform's default
            // look, unlike the library, whose wheels use them on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.textSize.toFloat(), context.resources.displayMetrics)
                setTextColor(b.textColor)
            }
        }
        provincePicker = picker(b.provinceCyclic)
        cityPicker = picker(b.cityCyclic)
        districtPicker = picker(b.districtCyclic)
        fill(provincePicker, provinces.map { it.name }, b.provinceCyclic)
        fill(cityPicker, cities().map { it.name }, b.cityCyclic)
        fill(districtPicker, districts().map { it.name }, b.districtCyclic)
        provincePicker.setOnValueChangedListener { _, _, _ ->
            fill(cityPicker, cities().map { it.name }, b.cityCyclic)
            fill(districtPicker, districts().map { it.name }, b.districtCyclic)
        }
        cityPicker.setOnValueChangedListener { _, _, _ ->
            fill(districtPicker, districts().map { it.name }, b.districtCyclic)
        }

        fun barText(text: String, color: Int) = TextView(context).apply {
            this.text = text
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val pad = (12 * density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        val cancel = barText("取消", Color.parseColor(b.titleTextColor))
        val title = barText("选择地区", Color.parseColor(b.titleTextColor)).apply { gravity = Gravity.CENTER }
        val confirm = barText("确定", Color.parseColor(b.confirmTextColor))
        cancel.setOnClickListener {
            dialog.dismiss()
            listener?.onCancel()
        }
        confirm.setOnClickListener {
            dialog.dismiss()
            val province = provinces.getOrNull(provincePicker.value)
            val city = cities().getOrNull(cityPicker.value)
            val district = districts().getOrNull(districtPicker.value)
            listener?.onSelected(
                province?.name ?: "", city?.name ?: "", district?.name ?: "", district?.zipcode ?: ""
            )
        }
        dialog.setOnCancelListener { listener?.onCancel() }

        val bar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(cancel)
            addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(confirm)
        }
        val wheels = LinearLayout(context).apply {
            val pad = (b.itemPadding * density).toInt()
            setPadding(pad, pad, pad, pad)
            listOf(provincePicker, cityPicker, districtPicker).forEach {
                addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(bar, LinearLayout.LayoutParams(-1, -2))
            addView(wheels, LinearLayout.LayoutParams(-1, -2))
        })
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(b.backgroundPop))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    /** Replaces a wheel's entries (an empty list shows one blank entry) and selects the first. */
    private fun fill(picker: NumberPicker, names: List<String?>, cyclic: Boolean) {
        val values = names.map { it ?: "" }.ifEmpty { listOf("") }.toTypedArray()
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = values.size - 1
        picker.displayedValues = values
        picker.value = 0
        picker.wrapSelectorWheel = cyclic
    }
}
