/*
 * Named place whose id and name are returned by LabelData's item getters, with getResId returning
 * 0.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.widget.ios.LabelData

/**
 * 自定义地名实体类
 */
class Area(var id: String, var name: String) : LabelData() {
    override fun getItemName() = name

    override fun getItemId() = id

    override fun getResId() = 0
}
