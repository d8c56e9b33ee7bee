// Back-end stand-in, part of BackendServer: the calls of the shop: products, cart, addresses, product orders.
// State keys: classifies, products (with productStandardList), goodsComments, carts, addresses, productOrders, refunds.
// Cart lines and order lines keep the product, spec and count the app sent; names, pictures and prices come from
// the product they name. Order status: 0 unpaid, 1 paid, 2 shipped, 3 received, 4 reviewed, 5 refund asked,
// 6 refunded, 7 refund withdrawn, 8 refund refused.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** The app's WeChat app id (config/Config.wxAppId), which the prepay request names. */
private const val SHOP_WX_APP_ID = "YOUR_WX_APP_ID"

internal fun BackendServer.shopRoutes() {
    fun now(pattern: String = "yyyy-MM-dd HH:mm:ss") = LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern))
    fun arr(key: String): JsonArray = state.getAsJsonArray(key)
    fun nextId(key: String, prefix: String) =
        prefix + ((list(key).mapNotNull { it.str("id").removePrefix(prefix).toIntOrNull() }.maxOrNull() ?: 0) + 1)
    fun removeWhere(key: String, test: (JsonObject) -> Boolean) {
        val a = arr(key)
        a.filter { test(it.asJsonObject) }.forEach { a.remove(it) }
    }
    fun num(o: JsonObject?, key: String): Double = o?.get(key)?.takeIf { !it.isJsonNull && it.asString.isNotEmpty() }?.asDouble ?: 0.0
    fun money(d: Double) = Math.round(d * 100) / 100.0
    fun json(items: List<JsonObject>): JsonElement = JsonArray().also { a -> items.forEach { a.add(it) } }
    fun product(id: String) = list("products").firstOrNull { it.str("id") == id }
    fun spec(p: JsonObject?, specId: String) =
        p?.getAsJsonArray("productStandardList")?.map { it.asJsonObject }?.firstOrNull { it.str("id") == specId }
    fun ids(q: String) = q.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    fun order(id: String) = list("productOrders").firstOrNull { it.str("id") == id }
    fun userName(userId: String) = (list("clinics").firstOrNull { it.str("id") == userId }?.str("name"))
        ?: list("doctors").firstOrNull { it.str("doctorId") == userId }?.str("name") ?: ""

    /** A cart line in the shape of bean/Cart. */
    fun cartOut(c: JsonObject): JsonObject = c.deepCopy().also {
        val p = product(c.str("productId"))
        val s = spec(p, c.str("productStandardId"))
        it.addProperty("productName", p?.str("title") ?: "")
        it.addProperty("manufacturers", p?.str("manufacturers") ?: "")
        it.addProperty("productImg", p?.str("mainImg") ?: "")
        it.addProperty("standardValue", s?.str("standardValue") ?: "")
        it.addProperty("pruductPrice", if (s != null) num(s, "standardPrice") else num(p, "price"))
    }

    /** An order in the shape of bean/ProductOrder: its lines priced from the products, the totals, its reviews. */
    fun orderOut(o: JsonObject): JsonObject = o.deepCopy().also { out ->
        var total = 0.0
        for (e in out.getAsJsonArray("orderItems")) {
            val line = e.asJsonObject
            val p = product(line.str("productId"))
            val s = spec(p, line.str("standardId"))
            line.addProperty("productName", p?.str("title") ?: "")
            line.addProperty("productImg", p?.str("mainImg") ?: "")
            line.addProperty("standardValue", s?.str("standardValue") ?: "")
            line.addProperty("standardPrice", if (s != null) num(s, "standardPrice") else num(p, "price"))
            line.addProperty("orderId", o.str("id"))
            line.addProperty("orderNo", o.str("orderNo"))
            total += num(line, "standardPrice") * (line.str("num").toIntOrNull() ?: 0)
        }
        out.addProperty("orderPrice", money(total))
        out.addProperty("totalPrice", money(total + num(o, "shippingFee")))
        out.add("orderComments", json(list("goodsComments").filter { it.str("orderId") == o.str("id") }))
    }

    get("/port/store/getRecommendProductList") { q ->
        ok("data" to json(list("products").filter { it.str("location") == q["location"] && it.get("recommend")?.asBoolean == true }))
    }

    get("/port/store/getClassifyList") { q ->
        ok("data" to json(list("classifies").filter { it.str("typeId") == q["typeId"] && it.str("location") == q["location"] }))
    }

    get("/port/store/getProductList") { q ->
        val key = q["searchStr"].orEmpty().trim()
        ok("data" to json(list("products").filter {
            it.str("typeId") == q["typeId"] && it.str("classifyId") == q["classifyId"] && it.str("location") == q["location"] &&
                (key.isEmpty() || it.str("title").contains(key) || it.str("introduction").contains(key) || it.str("no").contains(key))
        }))
    }

    get("/port/store/getGoodsComments") { q ->
        ok("data" to json(list("goodsComments").filter { it.str("productId") == q["productId"] }.sortedByDescending { it.str("createTime") }))
    }

    // A new line (empty id) of a product and spec already in the cart adds its count to that line;
    // a line with an id takes the count sent.
    post("/port/store/changeShoppingCart") { b ->
        val count = b.get("producNum")?.asInt ?: 0
        if (product(b.str("productId")) == null) return@post fail("商品不存在")
        if (b.str("id").isEmpty()) {
            val same = list("carts").firstOrNull {
                it.str("userId") == b.str("userId") && it.str("productId") == b.str("productId") &&
                    it.str("productStandardId") == b.str("productStandardId")
            }
            if (same != null) {
                same.addProperty("producNum", same.get("producNum").asInt + count)
            } else {
                val line = JsonObject()
                line.addProperty("id", nextId("carts", "cart"))
                for (k in listOf("userId", "productId", "productStandardId")) line.addProperty(k, b.str(k))
                line.addProperty("producNum", count)
                arr("carts").add(line)
            }
            ok().also { it.addProperty("msg", "已加入购物车") }
        } else {
            val line = list("carts").firstOrNull { it.str("id") == b.str("id") } ?: return@post fail("购物车中没有这件商品")
            line.addProperty("producNum", count)
            ok()
        }
    }

    get("/port/store/getCartList") { q ->
        ok("data" to json(list("carts").filter { it.str("userId") == q["userId"] }.map { cartOut(it) }))
    }

    get("/port/store/removeCartByIds") { q ->
        val gone = ids(q["ids"].orEmpty())
        removeWhere("carts") { it.str("id") in gone }
        ok()
    }

    get("/port/store/getUserDeafaultAddress") { q ->
        ok("data" to list("addresses").firstOrNull { it.str("userId") == q["userId"] && it.str("isDefault") == "0" })
    }

    get("/port/store/getUserAddressList") { q ->
        ok("data" to json(list("addresses").filter { it.str("userId") == q["userId"] }))
    }

    // A new address (empty id) is added, an edited one replaces its entry; one default per user ("0").
    post("/port/store/changeUserAddress") { b ->
        if (b.str("userId").isEmpty()) return@post fail("请先登录")
        val address = b.deepCopy()
        if (address.str("isDefault") == "0") {
            list("addresses").filter { it.str("userId") == address.str("userId") }.forEach { it.addProperty("isDefault", "1") }
        }
        val a = arr("addresses")
        val at = a.indexOfFirst { it.asJsonObject.str("id") == address.str("id") }
        if (address.str("id").isEmpty() || at < 0) {
            address.addProperty("id", nextId("addresses", "a"))
            a.add(address)
        } else {
            a.set(at, address)
        }
        ok().also { it.addProperty("msg", "保存成功") }
    }

    get("/port/store/removeUserAddress") { q ->
        val gone = ids(q["ids"].orEmpty())
        removeWhere("addresses") { it.str("id") in gone }
        ok()
    }

    // Makes the unpaid order (or takes the unpaid one the app names), takes its lines out of the cart,
    // and answers the pay request of its pay mode ("0" Alipay, "1" WeChat).
    post("/port/store/cartSettlement") { b ->
        val sent = b.getAsJsonObject("order") ?: return@post fail("订单信息有误")
        val o: JsonObject
        if (sent.str("id").isNotEmpty()) {
            o = order(sent.str("id")) ?: return@post fail("订单不存在")
            if (o.get("orderStatus").asInt != 0) return@post fail("订单已支付")
            o.addProperty("payMode", sent.str("payMode"))
        } else {
            val lines = sent.getAsJsonArray("orderItems")
            if (lines == null || lines.size() == 0) return@post fail("请选择要购买的商品")
            o = JsonObject()
            val id = nextId("productOrders", "po")
            o.addProperty("id", id)
            o.addProperty("userId", sent.str("userId"))
            o.addProperty("orderNo", "SP" + now("yyyyMMddHHmmss") + id.removePrefix("po"))
            o.addProperty("orderDate", now())
            o.addProperty("orderStatus", 0)
            for (k in listOf("payMode", "receivingName", "receivingPhone", "receivingArea", "receivingAddress", "remarks", "couponId")) {
                o.addProperty(k, sent.str(k))
            }
            o.addProperty("shippingFee", 0.0)
            val items = JsonArray()
            lines.forEachIndexed { i, e ->
                val line = JsonObject()
                line.addProperty("id", "$id-${i + 1}")
                for (k in listOf("productId", "standardId", "num")) line.addProperty(k, e.asJsonObject.str(k))
                items.add(line)
            }
            o.add("orderItems", items)
            arr("productOrders").add(o)
            val paid = ids(b.str("cartIds"))
            removeWhere("carts") { it.str("id") in paid && it.str("userId") == sent.str("userId") }
        }
        val out = orderOut(o)
        val first = out.getAsJsonArray("orderItems")[0].asJsonObject.str("productName")
        val reply = ok("orderId" to o.str("id"))
        when (o.str("payMode")) {
            "0" -> reply.addProperty("ali", aliOrder(o.str("id"), first, out.get("totalPrice").asString))
            "1" -> reply.add("wx", wxOrder(o.str("id"), SHOP_WX_APP_ID))
        }
        reply
    }

    get("/port/store/queryOrderPayStatus") { q ->
        val o = order(q["orderId"].orEmpty()) ?: return@get fail("订单不存在")
        if (o.get("orderStatus").asInt == 0) fail("订单未支付") else ok()
    }

    // orderStatus "-1": my orders (0-4), "-2": after-sales (5-8), else that status; newest first, a page at a time.
    get("/port/store/getUserOrderList") { q ->
        val status = q["orderStatus"].orEmpty()
        val page = q["page"]?.toIntOrNull() ?: 1
        val limit = q["limit"]?.toIntOrNull() ?: 10
        val mine = list("productOrders").filter {
            val s = it.get("orderStatus").asInt
            it.str("userId") == q["userId"] && when (status) {
                "-1" -> s in 0..4
                "-2" -> s in 5..8
                else -> s.toString() == status
            }
        }.sortedWith(compareByDescending<JsonObject> { it.str("orderDate") }.thenByDescending { it.str("id").removePrefix("po").toIntOrNull() ?: 0 })
        ok("data" to json(mine.drop((page - 1) * limit).take(limit).map { orderOut(it) }))
    }

    get("/port/store/getOrderDetailsById") { q ->
        val o = order(q["orderId"].orEmpty()) ?: return@get fail("订单不存在")
        ok("data" to orderOut(o))
    }

    /** Moves order [id] from one of the statuses [from] to [to] (null: removes it), or fails with [refused]. */
    fun move(id: String, from: IntRange, to: Int?, refused: String): JsonObject {
        val o = order(id) ?: return fail("订单不存在")
        if (o.get("orderStatus").asInt !in from) return fail(refused)
        if (to == null) removeWhere("productOrders") { it.str("id") == id } else o.addProperty("orderStatus", to)
        return ok()
    }

    get("/port/store/offOrder") { q -> move(q["orderId"].orEmpty(), 0..0, null, "订单已付款，请申请售后") }

    post("/port/store/confirmReceipt") { b -> move(b.str("orderId"), 2..2, 3, "订单尚未发货") }

    get("/port/store/deleteOrder") { q ->
        val o = order(q["orderId"].orEmpty())
        if (o != null && o.get("orderStatus").asInt in listOf(4, 6, 7, 8)) move(o.str("id"), 0..8, null, "")
        else fail("订单未完成，不能删除")
    }

    post("/port/store/applyRefund") { b ->
        if (b.str("refundContent").isEmpty()) return@post fail("请输入您的退款原因")
        val o = order(b.str("orderId"))
        val refund = b.deepCopy()
        refund.addProperty("fromStatus", o?.get("orderStatus")?.asInt ?: -1)
        refund.addProperty("createTime", now())
        val r = move(b.str("orderId"), 1..3, 5, "该订单不能申请售后")
        if (r.str("code") == "0") {
            arr("refunds").add(refund)
            r.addProperty("msg", "退款申请已提交")
        }
        r
    }

    get("/port/store/offRefund") { q -> move(q["orderId"].orEmpty(), 5..5, 7, "该订单没有进行中的退款") }

    // A review of one product of a received order; once every product of it has one, the order is reviewed (4).
    post("/port/store/orderComment") { b ->
        val o = order(b.str("orderId")) ?: return@post fail("订单不存在")
        val products = o.getAsJsonArray("orderItems").map { it.asJsonObject.str("productId") }
        val reviewed = list("goodsComments").filter { it.str("orderId") == o.str("id") }.map { it.str("productId") }
        when {
            b.str("commentContent").isEmpty() -> return@post fail("请填写评价内容")
            o.get("orderStatus").asInt !in 3..4 || b.str("productId") !in products -> return@post fail("该订单不能评价")
            b.str("productId") in reviewed -> return@post fail("该商品已评价")
        }
        val c = JsonObject()
        c.addProperty("id", nextId("goodsComments", "gc"))
        for (k in listOf("userId", "orderId", "productId", "commentContent", "commentImg")) c.addProperty(k, b.str(k))
        c.addProperty("userIcon", "")
        c.addProperty("userName", userName(b.str("userId")))
        c.addProperty("createTime", now())
        arr("goodsComments").add(c)
        if (products.all { it in reviewed || it == b.str("productId") }) o.addProperty("orderStatus", 4)
        ok().also { it.addProperty("msg", "评价成功") }
    }
}
