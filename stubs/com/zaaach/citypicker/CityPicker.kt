// Stand-in for zaaach CityPicker: a dialog listing the located city, the hot cities and a built-in
// table of Chinese cities; picking one calls OnPickListener.onPick. Written from the app's callers.
package com.zaaach.citypicker

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocatedCity

class CityPicker private constructor(private val fragment: Fragment) {

    private var locatedCity: LocatedCity? = null
    private var hotCities: List<HotCity> = emptyList()
    private var listener: OnPickListener? = null

    fun setLocatedCity(city: LocatedCity?) = apply { locatedCity = city }

    fun setHotCities(cities: List<HotCity>) = apply { hotCities = cities }

    fun setOnPickListener(listener: OnPickListener) = apply { this.listener = listener }

    /** One list row: a section header (city == null, locate == false), a city, or the locate entry. */
    private class Row(val text: String, val city: City? = null, val locate: Boolean = false)

    /**
     * In this stub the picker is a plain AlertDialog with one flat list of section headers and
     * cities, and its all-cities part holds only the fixed ALL_CITIES table. The zaaach library
     * instead shows its own dialog fragment with a letter index and search over a much larger
     * built-in city database.
     */
    fun show() {
        val context = fragment.requireContext()
        val rows = ArrayList<Row>()
        rows.add(Row("当前定位"))
        val located = locatedCity
        rows.add(if (located != null) Row(located.name, located) else Row("点击定位", locate = true))
        if (hotCities.isNotEmpty()) {
            rows.add(Row("热门城市"))
            hotCities.forEach { rows.add(Row(it.name, it)) }
        }
        rows.add(Row("全部城市"))
        ALL_CITIES.forEach { rows.add(Row("${it.name}（${it.province}）", it)) }

        val list = ListView(context)
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun isEnabled(position: Int) = rows[position].city != null || rows[position].locate
            override fun getViewTypeCount() = 2
            override fun getItemViewType(position: Int) = if (isEnabled(position)) 0 else 1
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = rows[position]
                val header = !isEnabled(position)
                val view = convertView as? TextView ?: TextView(context).apply {
                    val density = resources.displayMetrics.density
                    val side = (16 * density).toInt()
                    val vertical = ((if (header) 6 else 12) * density).toInt()
                    setPadding(side, vertical, side, vertical)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, if (header) 13f else 16f)
                    if (header) {
                        setTextColor(Color.GRAY)
                        setBackgroundColor(0xFFF2F2F2.toInt())
                        typeface = Typeface.DEFAULT_BOLD
                    } else {
                        setTextColor(Color.BLACK)
                    }
                }
                view.text = row.text
                return view
            }
        }

        val dialog = AlertDialog.Builder(context)
            .setTitle("选择城市")
            .setView(list)
            .setNegativeButton("取消") { _, _ -> listener?.onCancel() }
            .setOnCancelListener { listener?.onCancel() }
            .create()
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val row = rows[position]
            val city = row.city
            if (city != null) {
                dialog.dismiss()
                listener?.onPick(position, city)
            } else if (row.locate) {
                // Tapping the locate entry only reports onLocate, and nothing in this stub turns
                // that entry into a located city while the dialog stays open. The library lets the
                // caller update that entry through its locateComplete call.
                listener?.onLocate()
            }
        }
        dialog.show()
    }

    companion object {
        fun from(fragment: Fragment) = CityPicker(fragment)

        /** Built-in city table: capitals and major cities with their weather-service codes. */
        private val ALL_CITIES = listOf(
            City("北京", "北京", "101010100"),
            City("上海", "上海", "101020100"),
            City("天津", "天津", "101030100"),
            City("重庆", "重庆", "101040100"),
            City("哈尔滨", "黑龙江", "101050101"),
            City("长春", "吉林", "101060101"),
            City("沈阳", "辽宁", "101070101"),
            City("大连", "辽宁", "101070201"),
            City("呼和浩特", "内蒙古", "101080101"),
            City("石家庄", "河北", "101090101"),
            City("太原", "山西", "101100101"),
            City("西安", "陕西", "101110101"),
            City("济南", "山东", "101120101"),
            City("青岛", "山东", "101120201"),
            City("乌鲁木齐", "新疆", "101130101"),
            City("拉萨", "西藏", "101140101"),
            City("西宁", "青海", "101150101"),
            City("兰州", "甘肃", "101160101"),
            City("银川", "宁夏", "101170101"),
            City("郑州", "河南", "101180101"),
            City("南京", "江苏", "101190101"),
            City("苏州", "江苏", "101190401"),
            City("武汉", "湖北", "101200101"),
            City("杭州", "浙江", "101210101"),
            City("宁波", "浙江", "101210401"),
            City("合肥", "安徽", "101220101"),
            City("福州", "福建", "101230101"),
            City("厦门", "福建", "101230201"),
            City("南昌", "江西", "101240101"),
            City("长沙", "湖南", "101250101"),
            City("贵阳", "贵州", "101260101"),
            City("成都", "四川", "101270101"),
            City("广州", "广东", "101280101"),
            City("深圳", "广东", "101280601"),
            City("昆明", "云南", "101290101"),
            City("南宁", "广西", "101300101"),
            City("海口", "海南", "101310101"),
        )
    }
}
