// Back-end stand-in, part of BackendServer: the calls of consultation orders, doctors, their pay calls (J9-J16, J36-J44).
// Orders live in state "orders" in the shape of bean/Order (flat ids); replies add the order's clinic and doctor.
package backend

import com.google.gson.JsonObject

internal fun BackendServer.orderRoutes() {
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
}

/** True when this request leaves [key] empty or the order [o] has the same value. */
internal fun JsonObject.matches(o: JsonObject, key: String): Boolean {
    val want = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    return want.isEmpty() || want == (o.get(key)?.takeIf { !it.isJsonNull }?.asString ?: "")
}

/** The orders that pass [filter], newest first, each with its clinic and doctor as bean/Order holds them. */
internal fun BackendServer.orders(filter: (JsonObject) -> Boolean): List<JsonObject> =
    list("orders").filter(filter).sortedByDescending { it.str("createTime") }.map { withParties(it) }

internal fun BackendServer.withParties(o: JsonObject): JsonObject = o.deepCopy().also { c ->
    list("clinics").firstOrNull { it.str("id") == o.str("clinicId") }?.let { c.add("clinic", withoutPassword(it)) }
    list("doctors").firstOrNull { it.str("doctorId") == o.str("doctorId") }?.let { c.add("doctor", withoutPassword(it)) }
}
