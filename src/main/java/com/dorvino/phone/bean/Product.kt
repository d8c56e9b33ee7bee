package com.dorvino.phone.bean

import java.io.Serializable

/**
 * 中药信息类
 */
class Product(
    var id:String="",
    var title: String="",
    var typeId:String="",
    var price:Double=0.0,
    var introduction: String="",
    var mainImg: String?="",
    var carouselImg: String="",
    var detailsImg: String="",
    var salesVolume:Int=0,
    var manufacturers: String="",
    var inventory: String="",
    var productDetails: String="",
    var productUnit: String="",
    var no: String="",
    var productStandardList:MutableList<Spec>
): Serializable
