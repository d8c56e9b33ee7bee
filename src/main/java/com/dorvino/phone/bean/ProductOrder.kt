/*
 * Serializable order model holding buyer, delivery, payment and price fields, nested item and
 * comment lists, and a status-to-label lookup. buildOrderByCarts turns a cart list into a fresh
 * unpaid order with status 0. Each Cart becomes a ProductOrderDetail through buildCart, and each
 * cart's price times quantity is summed with Kits.XArith into both totalPrice and orderPrice. The
 * user ID comes from Config.SP under the "user_Id" key. Other text fields start empty, and the fee
 * and coupon amounts start at zero.
 */
package com.dorvino.phone.bean

import android.majiaqi.lib.tools.Kits
import com.dorvino.phone.config.Config
import java.io.Serializable

class ProductOrder : Serializable {
    var id: String = ""//主键
    var userId: String = ""//用户ID
    var orderNo: String = ""//订单编号
    var orderTitle: String = ""//订单标题
    var orderDescribe: String = ""//订单说明
    var orderDate: String = ""//下单时间
    var totalPrice: Double = 0.toDouble()//订单总金额
    var orderStatus: Int = 0//订单状态
    var payMode: String = ""//支付方式
    var receivingArea: String = ""//收货地区
    var receivingAddress: String = ""//收货地址
    var receivingName: String = ""//收货人
    var receivingPhone: String = ""//收货电话
    var couponId: String = ""//优惠卷（表ID）
    var shippingFee: Double = 0.toDouble()//运费
    var tradeNo: String = ""//交易号
    var remarks: String = ""//备注
    var orderItems: List<ProductOrderDetail> = ArrayList()//子集合
    var orderComments: List<Evaluate> = ArrayList()//评论集合

    /**
     * 各种价格信息
     */
    var feePrice = 0.00
    var orderPrice = 0.00//产品价格
    var couponPrice = 0.00//优惠券金额
    /**
     * Maps status codes 0 to 8 to their Chinese labels; any other code, including negative ones,
     * yields an empty string.
     */
    fun getOrderStatusName() = when (orderStatus) {
        0 -> "待付款"
        1 -> "已付款"
        2 -> "待收货"
        3 -> "已收货"
        4 -> "已评价"
        5 -> "申请中"
        6 -> "退款成功"
        7 -> "退款取消"
        8 -> "已拒绝"
        else -> ""
    }

    class Evaluate : Serializable {
        var id: String = ""
        var userId: String = ""
        var orderId: String = ""
        var productId: String = ""
        var commentContent: String? = ""//评论内容
        var userIcon: String? = ""//用户头像
        var userName: String = ""//用户名字
        var commentImg: String? = ""//图片
        var createTime: String = ""//创建时间
    }

    companion object {
        /**
         * An empty cart list gives an order with no items and a total of 0.0.
         */
        fun buildOrderByCarts(carts: List<Cart>): ProductOrder {
            var totalMoney = 0.00
            val orderItems = ArrayList<ProductOrderDetail>()
            for (cart in carts) {
                orderItems.add(cart.buildCart())
                // Running sum: carts priced 12.5 with quantity 2 and 3.0 with quantity 1 give 25.0
                // + 3.0 = 28.0.
                totalMoney = Kits.XArith.add(totalMoney, Kits.XArith.mul(cart.pruductPrice, cart.producNum))
            }
            val po = ProductOrder()
            po.id = ""
            // The cast throws at runtime if the stored value is not a String.
            po.userId = Config.SP.get("user_Id", "") as String
            po.orderNo = ""
            po.orderTitle = ""
            po.orderDescribe = ""
            po.orderDate = ""
            po.totalPrice = totalMoney
            po.orderStatus = 0
            po.payMode = ""
            po.receivingArea = ""
            po.receivingAddress = ""
            po.receivingName = ""
            po.receivingPhone = ""
            po.couponId = ""
            po.shippingFee = 0.0
            po.tradeNo = ""
            po.remarks = ""
            po.orderItems = orderItems
            po.feePrice = 0.0
            po.orderPrice = totalMoney
            po.couponPrice = 0.0
            return po
        }
    }
}
