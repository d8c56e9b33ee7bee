/*
 * Holds one shopping-cart line: product, chosen specification, quantity, unit price and a
 * selection flag. buildCart copies the line into a ProductOrderDetail for ordering and leaves its
 * order ids empty. writeToParcel and the Parcel constructor, used through CREATOR, must keep the
 * same field order. product and productStandard are never written to the parcel, so they are null
 * after a cart is rebuilt from one.
 */
package com.dorvino.phone.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 购物车
 */

class Cart() : Parcelable {
    var id = ""                       //id
    var userId = ""                   //userId
    var productId = ""                //productId
    /**
     * Nullable, unlike the other ids; buildCart turns a null value into an empty standardId.
     */
    var productStandardId: String? = ""        //productStandardId
    var producNum = 0                 //producNum
    var manufacturers = ""            //manufacturers
    var productName = ""              //productName
    var productImg: String? = ""              //productImg
    var standardValue: String? = ""            //standardValue
    var pruductPrice = 0.00
    var isCheck = false
    var product: Product? = null
    var productStandard: Spec? = null

    /**
     * The order-side ids (id, orderId, orderNo) start empty, and the quantity becomes text, e.g.
     * producNum 3 gives num "3".
     */
    fun buildCart(): ProductOrderDetail{
        val productOrderDetail = ProductOrderDetail()
        productOrderDetail.id = ""
        productOrderDetail.productId = productId
        productOrderDetail.standardId = productStandardId ?: ""
        productOrderDetail.standardValue = standardValue
        productOrderDetail.standardPrice = pruductPrice
        productOrderDetail.num = producNum.toString()
        productOrderDetail.orderId = ""
        productOrderDetail.productName = productName
        productOrderDetail.productImg = productImg
        productOrderDetail.orderNo = ""

        return productOrderDetail
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(userId)
            writeString(productId)
            writeString(productStandardId)
            writeInt(producNum)
            writeString(manufacturers)
            writeString(productName)
            writeString(productImg)
            writeString(standardValue)
            writeDouble(pruductPrice)
            // The flag is stored as one byte, 1 for checked and 0 otherwise; the constructor
            // treats any non-zero byte as true.
            writeByte(if(isCheck) 1 else 0)
        }
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        userId = parcel.readString() ?: ""
        productId = parcel.readString() ?: ""
        // The three nullable strings keep null as read, while the other strings fall back to an
        // empty string.
        productStandardId = parcel.readString()
        producNum = parcel.readInt()
        manufacturers = parcel.readString() ?: ""
        productName = parcel.readString() ?: ""
        productImg = parcel.readString()
        standardValue = parcel.readString()
        pruductPrice = parcel.readDouble()
        isCheck = parcel.readByte() != 0.toByte()
    }

    companion object CREATOR : Parcelable.Creator<Cart> {

        override fun createFromParcel(parcel: Parcel): Cart {
            return Cart(parcel)
        }

        override fun newArray(size: Int): Array<Cart?> {
            return arrayOfNulls(size)
        }
    }

}
