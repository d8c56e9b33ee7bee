/*
 * Holds one address record as eight strings and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must always change
 * together.
 */
package com.dorvino.phone.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * 地址
 */

class Address() : Parcelable {
    var id = ""               //id
    var userId = ""           //userId
    var contactName = ""      //姓名
    var contactSex = ""       //性别
    var contactPhone = ""     //手机号码
    var contactSite = ""      //所在地区
    var contactAddress = ""   //详细地址
    var isDefault = ""        // 0 是  1 否

    /**
     * True only when isDefault is exactly "0"; "1", an empty string or any other value gives
     * false.
     */
    fun defaultAddress(): Boolean = TextUtils.equals("0", isDefault)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(userId)
            writeString(contactName)
            writeString(contactSex)
            writeString(contactPhone)
            writeString(contactSite)
            writeString(contactAddress)
            writeString(isDefault)
        }
    }

    /**
     * Reads the eight strings in the order writeToParcel wrote them; a null read becomes an empty
     * string.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        userId = parcel.readString() ?: ""
        contactName = parcel.readString() ?: ""
        contactSex = parcel.readString() ?: ""
        contactPhone = parcel.readString() ?: ""
        contactSite = parcel.readString() ?: ""
        contactAddress = parcel.readString() ?: ""
        isDefault = parcel.readString() ?: ""
    }

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}
