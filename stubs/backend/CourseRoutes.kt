// Back-end stand-in, part of BackendServer: the calls of medical news, video courses and their orders.
// A chapter's state for a clinic comes from its paid video orders: free (0), trial (1), paid (2), bought (3);
// its file is a small MP4 whose header gives the chapter's length.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.text.SimpleDateFormat
import java.util.Date

internal fun BackendServer.courseRoutes() {
    // ---- medical news ----
    get("/port/store/getInformationType") { ok("data" to state["informationTypes"]) }

    get("/port/store/getInformationList") { q ->
        val key = q["searchStr"] ?: ""
        ok("data" to list("information").filter {
            it.str("classifyId") == q["classifyId"] && it.str("location") == q["location"] &&
                (it.str("informationTitle").contains(key) || it.str("informationDescribe").contains(key))
        })
    }

    post("/port/store/addInformationDiscuss") { b ->
        val info = list("information").firstOrNull { it.str("id") == b.str("informationId") }
        val clinic = list("clinics").firstOrNull { it.str("id") == b.str("userId") }
        when {
            info == null -> fail("资讯不存在")
            clinic == null -> fail("请先登录")
            b.str("discussContent").isBlank() -> fail("请输入留言")
            else -> {
                val discuss = JsonObject()
                discuss.addProperty("id", "d" + (list("information").sumOf { it.getAsJsonArray("discussList").size() } + 1))
                discuss.addProperty("discussUserIcon", clinic.str("clinicIcon"))
                discuss.addProperty("discussUserName", clinic.str("clinicName"))
                discuss.addProperty("discussContent", b.str("discussContent"))
                discuss.addProperty("informationId", info.str("id"))
                discuss.addProperty("createTime", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
                info.getAsJsonArray("discussList").add(discuss)
                ok("msg" to "留言成功")
            }
        }
    }

    // ---- video courses ----
    get("/port/video/getVideoClassifyList") { ok("data" to state["videoClassifies"]) }

    get("/port/video/getIsRecommendSeries") { q ->
        ok("data" to list("series").filter { it.str("location") == q["location"] && it.get("recommend").asBoolean }
            .map { seriesFor(it, "") })
    }

    get("/port/video/getVideoByClassifyId") { q ->
        val limit = q["limit"]?.toIntOrNull() ?: 10
        val page = q["page"]?.toIntOrNull() ?: 1
        ok("data" to list("series").filter { it.str("classifyId") == q["classifyId"] && it.str("location") == q["location"] }
            .drop((page - 1) * limit).take(limit).map { seriesFor(it, "") })
    }

    get("/port/video/getSeriesDetails") { q ->
        val series = list("series").firstOrNull { it.str("id") == q["seriesId"] }
        if (series == null) fail("课程不存在") else ok("data" to seriesFor(series, q["userId"] ?: ""))
    }

    get("/port/video/addLearningNum") { q ->
        val series = list("series").firstOrNull { it.str("id") == q["seriesId"] }
        if (series == null) fail("课程不存在")
        else {
            series.addProperty("curriculumLearningNum", series.get("curriculumLearningNum").asInt + 1)
            ok()
        }
    }

    file("/port/video/file") { q ->
        val video = list("series").flatMap { it.getAsJsonArray("videos").map { v -> v.asJsonObject } }
            .firstOrNull { it.str("id") == q["id"] }
        if (video == null) BackendServer.Reply(404, "text/plain", "no such video", "1")
        else BackendServer.Reply(200, "video/mp4", mp4(millis(video.str("videoTime"))), "-")
    }

    post("/port/video/createVideoOrder") { b ->
        val userId = b.str("userId")
        val series = list("series").firstOrNull { it.str("id") == b.str("seriesId") }
        val ids = b.getAsJsonArray("videoIds")?.map { it.asString } ?: emptyList()
        val chapters = series?.getAsJsonArray("videos")?.map { it.asJsonObject }?.filter { it.str("id") in ids } ?: emptyList()
        val coupon = list("coupons").firstOrNull { it.str("id") == b.str("couponId") && it.str("videoSeriesId") == b.str("seriesId") }
        when {
            series == null -> fail("课程不存在")
            list("clinics").none { it.str("id") == userId } -> fail("请先登录")
            chapters.isEmpty() || chapters.size != ids.size -> fail("请选择课程章节")
            chapters.any { it.get("videoPrifce").asDouble == 0.0 || it.str("id") in bought(userId) } -> fail("所选章节无需购买")
            b.str("couponId").isNotEmpty() && (coupon == null || b.str("couponId") in usedCoupons(userId)) -> fail("优惠券不可用")
            b.str("payMode") != "0" && b.str("payMode") != "1" -> fail("请选择支付方式")
            else -> {
                val price = chapters.sumOf { it.get("videoPrifce").asDouble }
                val amount = Math.round(price * (coupon?.get("discountAmount")?.asDouble ?: 1.0) * 100) / 100.0
                val orderId = "VO" + System.currentTimeMillis() + state.getAsJsonArray("videoOrders").size()
                val order = JsonObject()
                order.addProperty("orderId", orderId)
                order.addProperty("userId", userId)
                order.addProperty("seriesId", series.str("id"))
                order.add("videoIds", gson.toJsonTree(ids))
                order.addProperty("couponId", coupon?.str("id") ?: "")
                order.addProperty("orderPrice", price)
                order.addProperty("totalPrice", amount)
                order.addProperty("payMode", b.str("payMode"))
                order.addProperty("status", "0")
                order.addProperty("createTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
                state.getAsJsonArray("videoOrders").add(order)
                // The order string from aliOrder carries no sign field and its sign_type is only
                // named. A real Alipay app payment takes an order string that the merchant's back
                // end has signed with RSA2, so this string only shows the order's fields.
                if (b.str("payMode") == "0") ok("orderId" to orderId, "ali" to aliOrder(orderId, series.str("curriculumTitle"), "$amount"))
                else ok("orderId" to orderId, "wx" to wxOrder(orderId, VIDEO_WX_APP_ID))
            }
        }
    }

    get("/port/video/getOrderByStatus") { q ->
        val order = list("videoOrders").firstOrNull { it.str("orderId") == q["orderId"] }
        when {
            order == null -> fail("订单不存在")
            order.str("status") == "1" -> ok("msg" to "已支付")
            else -> fail("订单未支付")
        }
    }

    get("/port/video/getUserCurriculum") { q ->
        val userId = q["userId"] ?: ""
        val paid = paidOrders(userId).map { it.str("seriesId") }
        ok("data" to list("series").filter { it.str("id") in paid }.map { seriesFor(it, userId) })
    }
}

private const val VIDEO_WX_APP_ID = "wx5e1c0a9d3b7f2468"

private fun BackendServer.paidOrders(userId: String) =
    list("videoOrders").filter { it.str("userId") == userId && it.str("status") == "1" }

private fun BackendServer.bought(userId: String) =
    paidOrders(userId).flatMap { o -> o.getAsJsonArray("videoIds").map { it.asString } }.toSet()

private fun BackendServer.usedCoupons(userId: String) = paidOrders(userId).map { it.str("couponId") }.toSet()

/** The series in the shape of bean/VideoSeries, its chapters as [userId] may watch them. */
private fun BackendServer.seriesFor(s: JsonObject, userId: String): JsonObject {
    val out = s.deepCopy()
    val bought = bought(userId)
    out.add("lecturer", list("lecturers").firstOrNull { it.str("id") == s.str("lecturerId") })
    val videos = JsonArray()
    for (v in s.getAsJsonArray("videos").map { it.asJsonObject.deepCopy() }) {
        val type = when {
            v.get("videoPrifce").asDouble == 0.0 -> "0"
            v.str("id") in bought -> "3"
            v.has("trial") -> "1"
            else -> "2"
        }
        v.addProperty("videoType", type)
        v.addProperty("auditionTime", if (type == "1") v.str("trial") else if (type == "2") "00:00:00" else v.str("videoTime"))
        v.addProperty("videoSeriesId", s.str("id"))
        v.addProperty("videoPath", "http://127.0.0.1:$port/port/video/file?id=${v.str("id")}")
        v.addProperty("learningNum", s.str("curriculumLearningNum"))
        v.remove("trial")
        videos.add(v)
    }
    out.add("videos", videos)
    out.addProperty("totalPrice", s.getAsJsonArray("videos").sumOf { it.asJsonObject.get("videoPrifce").asDouble })
    out.addProperty("isFree", if (videos.all { it.asJsonObject.str("videoType") == "0" }) "1" else "0")
    val used = usedCoupons(userId)
    out.add("videoCouponList", gson.toJsonTree(list("coupons").filter { it.str("videoSeriesId") == s.str("id") && it.str("id") !in used }))
    return out
}

/** "时:分:秒" in milliseconds. */
private fun millis(hms: String) = hms.split(":").fold(0L) { acc, part -> acc * 60 + part.toLong() } * 1000

/** An MP4 file of [ms] milliseconds: its ftyp box and a movie header (mvhd) with that duration, as a player reads it. */
private fun mp4(ms: Long): ByteArray {
    // This writes only the ftyp box and a moov box that holds just its mvhd, with no track and no
    // media data. A player can read the chapter's length from it but has nothing to play, unlike
    // the course video a real back end serves.
    val bytes = ByteArrayOutputStream()
    val out = DataOutputStream(bytes)
    out.writeInt(20); out.writeBytes("ftypisom"); out.writeInt(0x200); out.writeBytes("isom")
    out.writeInt(116); out.writeBytes("moov")
    out.writeInt(108); out.writeBytes("mvhd"); out.writeInt(0); out.writeInt(0); out.writeInt(0)
    out.writeInt(1000); out.writeInt(ms.toInt()); out.writeInt(0x10000); out.writeShort(0x100); out.write(ByteArray(10))
    for (m in intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)) out.writeInt(m)
    out.write(ByteArray(24)); out.writeInt(2)
    return bytes.toByteArray()
}
