// Back-end stand-in, part of BackendServer: the calls of registering clinics and doctors, passwords, the version's file.
// The SMS service behind resetCode is a plain stand-in: the code is kept in state "codes" and printed, no SMS is sent.
package backend

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal fun BackendServer.accountRoutes() {
    get("/port/getOpenArea") { ok("areas" to state["areas"]) }

    post("/port/clinicRegister") { b ->
        val refusal = refuseRegistration(b)
        if (refusal != null) return@post fail(refusal)
        val clinic = b.deepCopy()
        val id = nextId("clinics", "id", "c")
        clinic.addProperty("id", id)
        clinic.addProperty("identifier", "clinic_$id")
        clinic.addProperty("invitationCode", inviteCode())
        clinic.remove("mobileCode")
        state.getAsJsonArray("clinics").add(clinic)
        ok("clinic" to withoutPassword(clinic))
    }

    post("/port/doctorRegister") { b ->
        val refusal = refuseRegistration(b)
        if (refusal != null) return@post fail(refusal)
        val doctor = b.deepCopy()
        val id = nextId("doctors", "doctorId", "d")
        doctor.addProperty("doctorId", id)
        doctor.addProperty("identifier", "doctor_$id")
        doctor.addProperty("invitationCode", inviteCode())
        doctor.addProperty("gradeNum", "0")
        doctor.addProperty("hasTongue", "0")
        doctor.remove("mobileCode")
        state.getAsJsonArray("doctors").add(doctor)
        ok("doctor" to withoutPassword(doctor))
    }

    get("/port/resetCode") { q ->
        val mobile = q["mobile"] ?: ""
        if (account(mobile) == null) {
            fail("该手机号未注册")
        } else {
            val code = (100000 + java.util.Random().nextInt(900000)).toString()
            codes().addProperty(mobile, code)
            println("[sms] $mobile: 验证码 $code")
            ok("mobileCode" to code)
        }
    }

    post("/port/changePassWord") { b ->
        val mobile = b.str("mobile")
        val account = account(mobile)
        if (account == null) {
            fail("该手机号未注册")
        } else if (b.str("code").isEmpty() || codes().get(mobile)?.asString != b.str("code")) {
            fail("验证码错误")
        } else {
            account.addProperty("password", b.str("passWord"))
            codes().remove(mobile)
            ok()
        }
    }

    // The newest version; a url on this server ("/port/apk?...") is given with this server's address.
    get("/port/getVersionMessage") {
        val version = state.getAsJsonObject("version").deepCopy()
        if (version.str("url").startsWith("/")) version.addProperty("url", "http://127.0.0.1:$port" + version.str("url"))
        ok("data" to version)
    }

    // The installation package of the newest version: a zip (as an apk is) holding the version's record.
    file("/port/apk") { q ->
        val version = state.getAsJsonObject("version")
        if (q["code"] != version.str("code")) {
            BackendServer.Reply(404, "application/json; charset=utf-8", gson.toJson(fail("安装包不存在")), "1")
        } else {
            val bytes = ByteArrayOutputStream()
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("assets/version.json"))
                it.write(gson.toJson(version).toByteArray(Charsets.UTF_8))
                it.closeEntry()
            }
            BackendServer.Reply(200, "application/vnd.android.package-archive", bytes.toByteArray(), "0")
        }
    }
}

/** The clinic or doctor registered with [mobile], or null. */
private fun BackendServer.account(mobile: String): JsonObject? =
    if (mobile.isEmpty()) null
    else (list("clinics") + list("doctors")).firstOrNull { it.str("mobile") == mobile }

/** Why a registration [b] is refused, or null to register it. */
private fun BackendServer.refuseRegistration(b: JsonObject): String? = when {
    b.str("mobile").isEmpty() || b.str("password").isEmpty() -> "手机号和密码不能为空"
    account(b.str("mobile")) != null -> "该手机号已注册"
    else -> null
}

/** The id after the highest one of the list [key] ("c1002" -> "c1003"). */
private fun BackendServer.nextId(key: String, field: String, prefix: String): String =
    prefix + ((list(key).mapNotNull { it.str(field).removePrefix(prefix).toIntOrNull() }.maxOrNull() ?: 1000) + 1)

private fun inviteCode(): String {
    val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    val random = java.util.Random()
    return (1..6).map { letters[random.nextInt(letters.length)] }.joinToString("")
}

private fun BackendServer.codes(): JsonObject = state.getAsJsonObject("codes")
