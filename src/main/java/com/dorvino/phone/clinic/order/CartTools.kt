/*
 * Builds a Cart entry from a product and an optional spec. When a spec is given, its product id,
 * id, value and price are used; otherwise the product's id and price are used and the spec fields
 * stay empty. The user id is read from Config.SP.
 */
package com.dorvino.phone.clinic.order

import com.dorvino.phone.bean.Cart
import com.dorvino.phone.bean.Product
import com.dorvino.phone.bean.Spec
import com.dorvino.phone.config.Config

object CartTools {
    fun buildCartByProduct(mProduct: Product, spec: Spec?, count: String): Cart {
        val cart = Cart()
        cart.id = ""
        //医生Id
        cart.userId = Config.SP.get("user_Id", "") as String
        //商品Id
        cart.productId =
            spec?.productId ?: mProduct.id

        //规格Id  没有规格则为空
        cart.productStandardId = spec?.id ?: ""

        //数量
        cart.producNum =
            Integer.parseInt(count)

        //生产商
        cart.manufacturers =
            mProduct.manufacturers

        //商品名
        cart.productName = mProduct.title

        //商品图片
        cart.productImg =
            mProduct.mainImg ?: ""

        //规格值
        cart.standardValue = spec?.standardValue ?: ""

        //价格
        cart.pruductPrice =
            if (spec != null) spec.standardPrice else mProduct.price

        //以下为关联数据
        cart.product = mProduct
        cart.productStandard = spec
        return cart
    }
}
