// Back-end stand-in, part of BackendServer: the calls of the clinic's home, knowledge base, My tab, feedback, settings.
package backend

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.Base64

internal fun BackendServer.clinicRoutes() {
    /** The address of a file this stand-in serves, as the app loads it. */
    fun served(path: String) = "http://127.0.0.1:$port$path"

    // The ads of the clinic's area, their images comma-separated.
    get("/port/getClinicAd") { q ->
        val ads = list("clinicAds").filter { it.str("location") == q["location"] }
        ok("adImg" to ads.joinToString(",") { served("/port/file/clinicAd?id=${it.str("id")}") })
    }

    // An ad's image: a plain placeholder in the ad's colour.
    file("/port/file/clinicAd") { q ->
        val ad = list("clinicAds").firstOrNull { it.str("id") == q["id"] }
        if (ad == null) BackendServer.Reply(404, "text/plain", "no such ad", "1")
        else BackendServer.Reply(200, "image/png", placeholderPng(ad.str("color")), "0")
    }

    // The knowledge base of the clinic's area: the entries whose name or effect holds the search text, one page of [size].
    get("/port/knows/getKnowInfoList") { q ->
        val search = q["search"].orEmpty()
        val found = list("knowledge").filter { k ->
            k.str("location") == q["location"] && (search.isEmpty() || k.str("recipeAme").contains(search) || k.str("effect").contains(search))
        }
        val size = q["size"]?.toIntOrNull() ?: 10
        val index = q["index"]?.toIntOrNull() ?: 1
        ok("data" to found.drop((index - 1) * size).take(size).map { k -> k.deepCopy().also { it.remove("drugList") } })
    }

    get("/port/knows/getKnowInfoDetail") { q ->
        val entry = list("knowledge").firstOrNull { it.str("no") == q["infoNo"] }
        if (entry == null) fail("该条目不存在") else ok("data" to entry)
    }

    get("/port/getClinicById") { q ->
        val clinic = list("clinics").firstOrNull { it.str("id") == q["id"] }
        if (clinic == null) fail("诊所不存在") else ok("data" to withoutPassword(clinic).also { it.remove("clinicIconData") })
    }

    // A new avatar (Base64): kept with the clinic, whose clinicIcon then names where it is served.
    post("/port/setClinicIcon") { b ->
        val clinic = list("clinics").firstOrNull { it.str("id") == b.str("id") }
        val image = try {
            Base64.getMimeDecoder().decode(b.str("clinicIcon"))
        } catch (e: IllegalArgumentException) {
            ByteArray(0)
        }
        if (clinic == null) fail("诊所不存在")
        else if (image.isEmpty()) fail("头像图片为空")
        else {
            clinic.addProperty("clinicIconData", Base64.getEncoder().encodeToString(image))
            clinic.addProperty("clinicIcon", served("/port/file/clinicIcon?id=${clinic.str("id")}&v=${image.contentHashCode().toUInt()}"))
            ok()
        }
    }

    file("/port/file/clinicIcon") { q ->
        val data = list("clinics").firstOrNull { it.str("id") == q["id"] }?.str("clinicIconData").orEmpty()
        if (data.isEmpty()) BackendServer.Reply(404, "text/plain", "no avatar", "1")
        else BackendServer.Reply(200, "image/jpeg", Base64.getDecoder().decode(data), "0")
    }

    post("/port/appendFeedback") { b ->
        val remark = b.str("remark")
        if (remark.isBlank()) fail("请填写反馈意见")
        else {
            val feedback = state.getAsJsonArray("feedback")
            val entry = JsonObject()
            entry.addProperty("id", "f${feedback.size() + 1}")
            entry.addProperty("userId", b.str("userId"))
            entry.addProperty("type", b.str("type"))
            entry.addProperty("remark", remark)
            entry.addProperty("createTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
            feedback.add(entry)
            ok("msg" to "感谢您的反馈")
        }
    }

    get("/port/getAnswerList") { ok("data" to state["answers"]) }
}

/** A 750 x 300 PNG of one colour ("#RRGGBB"). */
internal fun placeholderPng(color: String): ByteArray {
    val image = java.awt.image.BufferedImage(750, 300, java.awt.image.BufferedImage.TYPE_INT_RGB)
    val rgb = Integer.parseInt(color.removePrefix("#"), 16)
    for (y in 0 until image.height) for (x in 0 until image.width) image.setRGB(x, y, rgb)
    val out = ByteArrayOutputStream()
    javax.imageio.ImageIO.write(image, "png", out)
    return out.toByteArray()
}
