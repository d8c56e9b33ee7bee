// Back-end stand-in, part of BackendServer: the calls of consultation orders, doctors, their pay calls.
// Orders live in state "orders" in the shape of bean/Order (flat ids); replies add the order's clinic and doctor.
package backend

import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/** The photos sent with new orders (tongueImg), served back by /port/orderImage. */
private val orderImages = ConcurrentHashMap<String, ByteArray>()

internal fun BackendServer.orderRoutes() {
    // the chat groups of the seeded orders a doctor has taken, at the IM server (dissolved once the consultation ended)
    for (o in list("orders").filter { it.str("groupId").isNotEmpty() && it.str("groupId") != "0" }) {
        val doctor = list("doctors").firstOrNull { it.str("doctorId") == o.str("doctorId") }?.str("identifier") ?: continue
        val clinic = list("clinics").firstOrNull { it.str("id") == o.str("clinicId") }?.str("identifier") ?: continue
        JMessageClient.registerSeedGroup(o.get("groupId").asLong, doctor, listOf(clinic), o.str("orderType") != "1")
    }

    // the clinic's consultation orders, by status and kind ("" = any)
    post("/port/getPatientsList") { b ->
        ok("patients" to orders { it.str("clinicId") == b.str("clinicId") && b.matches(it, "orderType") && b.matches(it, "patientsType") })
    }

    // the clinic's prescription history: its orders that carry a prescription remark, a page at a time
    get("/port/getRecipeList") { q ->
        val page = q["page"]?.toIntOrNull() ?: 1
        val limit = q["limit"]?.toIntOrNull() ?: 10
        val all = orders { it.str("clinicId") == q["clinicId"] && it.str("remark").isNotEmpty() }
        ok("patients" to all.drop((page - 1) * limit).take(limit))
    }

    // doctors of an area by name; doctors of an area for a kind of consultation (hasTongue "2" takes both)
    get("/port/searchDoctor") { q ->
        ok("data" to doctors(q["location"]) { it.str("name").contains(q["searchStr"] ?: "") })
    }
    get("/port/getDoctorList") { q ->
        val kind = q["hasTongue"] ?: ""
        ok("doctors" to doctors(q["location"]) { kind.isEmpty() || it.str("hasTongue") == kind || it.str("hasTongue") == "2" })
    }

    // the orderIds of the clinic's finished orders that are not paid yet
    get("/port/checkWhetherPay") { q ->
        ok("data" to list("orders").filter { it.str("clinicId") == q["userId"] && it.str("orderType") == "2" && it.str("isPay") == "0" }
            .map { it.str("orderId") })
    }

    post("/port/createPatients") { b ->
        val doctor = list("doctors").firstOrNull { it.str("doctorId") == b.str("doctorId") }
        if (doctor == null || list("clinics").none { it.str("id") == b.str("clinicId") }) return@post fail("医生或诊所不存在")
        val order = b.deepCopy()
        order.remove("clinic"); order.remove("doctor")
        val id = (list("orders").maxOfOrNull { it.get("id").asLong } ?: 0) + 1
        val now = LocalDateTime.now()
        order.addProperty("id", id)
        order.addProperty("orderId", "P" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "%04d".format(id))
        order.addProperty("createTime", now.format(TIME))
        order.addProperty("orderType", "0")
        order.addProperty("isPay", "0")
        order.addProperty("groupId", 0)
        order.addProperty("doctorPrice", doctor.get("price").asDouble)
        // each Base64 photo is kept and the order holds its address, as an upload would
        order.addProperty("tongueImg", b.str("tongueImg").split(",").filter { it.isNotEmpty() }.joinToString(",") {
            val key = "$id-${orderImages.size}"
            orderImages[key] = Base64.getMimeDecoder().decode(it)
            "http://127.0.0.1:$port/port/orderImage?key=$key"
        })
        state.getAsJsonArray("orders").add(order)
        ok("patients" to withParties(order)).also { it.addProperty("msg", "提交成功") }
    }
    file("/port/orderImage") { q ->
        val bytes = orderImages[q["key"]]
        if (bytes == null) BackendServer.Reply(404, "text/plain", "", "1") else BackendServer.Reply(200, "image/jpeg", bytes, "0")
    }

    // the clinic withdraws a waiting order: it is cancelled (orderType "4")
    post("/port/deletePatients") { b ->
        val order = order { it.str("id") == b.str("patientsId") } ?: return@post fail("订单不存在")
        if (order.str("orderType") != "0") return@post fail("医生已处理该订单，无法撤回")
        order.addProperty("orderType", "4")
        ok()
    }

    post("/port/changePatientDoctor") { b ->
        val order = order { it.str("orderId") == b.str("orderId") } ?: return@post fail("订单不存在")
        val doctor = list("doctors").firstOrNull { it.str("doctorId") == b.str("doctorId") } ?: return@post fail("医生不存在")
        if (order.str("orderType") != "0") return@post fail("医生已处理该订单，无法更换")
        order.addProperty("doctorId", doctor.str("doctorId"))
        order.addProperty("doctorPrice", doctor.get("price").asDouble)
        ok()
    }

    get("/port/getPatientsByOrderId") { q -> ok("data" to orders { it.str("orderId") == q["orderId"] }) }

    // the clinic rates a finished, paid order; the doctor's grade becomes the mean of all ratings
    post("/port/addDoctorEvaluate") { b ->
        val order = order { it.str("id") == b.str("patientsId") } ?: return@post fail("订单不存在")
        if (order.str("orderType") != "2" || order.str("isPay") != "1") return@post fail("订单尚不能评价")
        val doctor = list("doctors").first { it.str("doctorId") == order.str("doctorId") }
        val stars = b.str("satisfaction").toDoubleOrNull() ?: 0.0
        val count = doctor.str("gradeNum").toIntOrNull() ?: 0
        order.addProperty("satisfaction", b.str("satisfaction"))
        order.addProperty("evaluate", b.str("evaluate"))
        order.addProperty("orderType", "3")
        doctor.addProperty("grade", Math.round((doctor.get("grade").asDouble * count + stars) / (count + 1) * 10) / 10.0)
        doctor.addProperty("gradeNum", (count + 1).toString())
        ok().also { it.addProperty("msg", "评价成功") }
    }

    // ---- the doctor's side ----
    get("/port/getDoctorAd") {
        ok("adImg" to list("doctorAds").joinToString(",") { "http://127.0.0.1:$port/port/doctorAdImage?id=${it.str("id")}" })
    }
    // a banner's art: a plain picture in the ad's colour
    file("/port/doctorAdImage") { q ->
        val ad = list("doctorAds").firstOrNull { it.str("id") == q["id"] }
        if (ad == null) BackendServer.Reply(404, "text/plain", "", "1") else BackendServer.Reply(200, "image/png", placeholderPng(ad.str("color")), "0")
    }
    get("/port/getDoctorById") { q ->
        val doctor = list("doctors").firstOrNull { it.str("doctorId") == q["id"] }
        if (doctor == null) fail("医生不存在") else ok("data" to withoutPassword(doctor))
    }

    // the doctor's orders by status ("" = all of them)
    post("/port/getPatientsForDoc") { b ->
        ok("patients" to orders { it.str("doctorId") == b.str("doctorId") && b.matches(it, "orderType") })
    }

    // the order's doctor accepts (orderType "1" with the chat group), refuses ("5"), ends it ("2") or writes the prescription (remark)
    post("/port/updatePatients") { b ->
        val order = order { it.str("id") == b.str("id") } ?: return@post fail("订单不存在")
        if (order.str("doctorId") != b.str("userId")) return@post fail("无权处理该订单")
        val type = b.str("orderType")
        when {
            type.isEmpty() -> {}
            type == "1" || type == "5" -> if (order.str("orderType") != "0") return@post fail("该订单已被处理")
            type == "2" -> if (order.str("orderType") != "1") return@post fail("该订单不在咨询中")
            else -> return@post fail("订单状态有误")
        }
        if (type.isNotEmpty()) order.addProperty("orderType", type)
        if (b.str("groupId").isNotEmpty()) order.addProperty("groupId", b.str("groupId").toLong())
        if (b.has("remark")) order.addProperty("remark", b.str("remark"))
        ok()
    }

    // the doctor goes online or offline; the clinics of the doctor's area are told by push, as the back end's push does
    post("/port/updateDoctor") { b ->
        val doctor = list("doctors").firstOrNull { it.str("doctorId") == b.str("doctorId") } ?: return@post fail("医生不存在")
        if (b.has("online")) doctor.addProperty("online", b.get("online").asInt)
        val push = JsonObject().also { it.addProperty("doctorId", doctor.str("doctorId")); it.addProperty("loginStatus", doctor.str("online")) }
        for (c in list("clinics")) {
            if (c.str("location") == doctor.str("location") && c.str("deviceNumber").isNotEmpty()) JPushInterface.pushToAlias(c.str("deviceNumber"), gson.toJson(push))
        }
        ok()
    }

    // the doctor's totals: the orders taken and the amount paid for them, in a month range "yyyy-MM_yyyy-MM" ("" = all)
    get("/port/selectPatientsByDoctorId") { q ->
        val range = (q["time"] ?: "").split("_")
        val taken = list("orders").filter {
            it.str("doctorId") == q["doctorId"] && it.str("orderType") in listOf("1", "2", "3") &&
                (range.size != 2 || it.str("createTime").take(7) in range[0]..range[1])
        }
        val amount = taken.filter { it.str("isPay") == "1" }.sumOf { it.get("doctorPrice").asDouble }
        ok("data" to mapOf("orderTotal" to taken.size.toString(), "orderAmount" to "%.2f".format(amount)))
    }

    // the order of a chat group (the patient's card in the chat)
    get("/port/getPatientsByGroupId") { q -> ok("data" to orders { it.str("groupId") == q["groupId"] && q["groupId"] != "0" }) }

    // pay orders for a finished consultation: the pay services can't be reached here, so an order stays unpaid
    get("/port/pay/aliSdkPay") { q ->
        val order = order { it.str("orderId") == q["orderId"] } ?: return@get fail("订单不存在")
        ok("data" to aliOrder(order.str("orderId"), if (order.str("patientsType") == "0") "舌诊交流" else "经方交流",
            "%.2f".format(order.get("doctorPrice").asDouble)), "orderId" to order.str("orderId"))
    }
    get("/port/pay/wxUnifiedorder") { q ->
        val order = order { it.str("orderId") == q["orderId"] } ?: return@get fail("订单不存在")
        ok("data" to wxOrder(order.str("orderId"), WX_APP_ID))
    }
    get("/port/getPayResult") { q ->
        val order = order { it.str("orderId") == q["orderId"] }
        if (order != null && order.str("isPay") == "1") ok() else fail("订单未支付")
    }
}

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private const val WX_APP_ID = "wx0000000000000000"

/** True when this request leaves [key] empty or the order [o] has the same value. */
internal fun JsonObject.matches(o: JsonObject, key: String): Boolean {
    val want = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    return want.isEmpty() || want == (o.get(key)?.takeIf { !it.isJsonNull }?.asString ?: "")
}

/** The stored order that passes [filter] (changes to it are kept). */
internal fun BackendServer.order(filter: (JsonObject) -> Boolean): JsonObject? = list("orders").firstOrNull(filter)

/** The orders that pass [filter], newest first, each with its clinic and doctor as bean/Order holds them. */
internal fun BackendServer.orders(filter: (JsonObject) -> Boolean): List<JsonObject> =
    list("orders").filter(filter).sortedByDescending { it.str("createTime") }.map { withParties(it) }

internal fun BackendServer.withParties(o: JsonObject): JsonObject = o.deepCopy().also { c ->
    list("clinics").firstOrNull { it.str("id") == o.str("clinicId") }?.let { c.add("clinic", withoutPassword(it)) }
    list("doctors").firstOrNull { it.str("doctorId") == o.str("doctorId") }?.let { c.add("doctor", withoutPassword(it)) }
}

/** The doctors of [location] that pass [filter], without their passwords. */
internal fun BackendServer.doctors(location: String?, filter: (JsonObject) -> Boolean): List<JsonObject> =
    list("doctors").filter { it.str("location") == location && filter(it) }.map { withoutPassword(it) }
