// Stand-in for the app's back end (the server behind base_url), written from the app's API
// declarations (config/http/Api.kt) and the result classes it parses (bean/, response/).
// An HTTP server on the JDK's com.sun.net.httpserver that loads stubs/backend/seed.json (the file named
// by the system property backend.seed replaces its top-level keys), keeps that state in memory for its
// whole life, and
// answers each call from it with JSON in the shape Gson expects on the app side ("code" "0" = success).
//
// Adding a path: write one more line in the `routes` block below or in the area's file beside it
// (AccountRoutes, ClinicRoutes, OrderRoutes, ShopRoutes, CourseRoutes: extension functions called from init),
//   get("/port/x") { q -> ok("field" to value) }        q: the query parameters (String -> String)
//   post("/port/y") { b -> ok() }                       b: the JSON body (JsonObject)
// reading and changing `state` (the seed's JsonObject) as the call requires.
package backend

import cn.jpush.im.android.api.JMessageClient
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class BackendServer(internal val port: Int) {

    /** A handler's answer: HTTP status, content type, body, and the result code for the log. */
    class Reply(val status: Int, val contentType: String, val bytes: ByteArray, val code: String) {
        constructor(status: Int, contentType: String, body: String, code: String) :
            this(status, contentType, body.toByteArray(Charsets.UTF_8), code)
    }

    internal val gson = Gson()
    /** The back end's whole state, loaded from the seed; tests read it and may change it (paying an order). */
    val state: JsonObject = loadSeed()
    private val routes = HashMap<String, (HttpExchange) -> Reply>()
    private var server: HttpServer? = null

    init {
        for (c in list("clinics")) JMessageClient.registerSeedUser(c.str("identifier"), IM_PASSWORD)
        for (d in list("doctors")) JMessageClient.registerSeedUser(d.str("identifier"), IM_PASSWORD)

        // ---- routes: one handler per Api path ----
        page("/port/privacyRule", "privacyRule")
        page("/port/getUserAgreement", "userAgreement")
        page("/port/getAgreement", "agreement")
        page("/port/getBasicAbout", "basicAbout")

        post("/port/clinicLogin") { b ->
            val mobile = b.str("mobile")
            val password = b.str("password")
            val clinic = list("clinics").firstOrNull { it.str("mobile") == mobile }
            val doctor = list("doctors").firstOrNull { it.str("mobile") == mobile }
            val account = clinic ?: doctor
            if (account == null || mobile.isEmpty() || account.str("password") != password) {
                fail("账号或密码错误")
            } else {
                account.addProperty("deviceNumber", b.str("deviceNumber"))
                if (clinic != null) ok("type" to "0", "clinic" to withoutPassword(clinic))
                else ok("type" to "1", "doctor" to withoutPassword(account))
            }
        }

        accountRoutes()
        clinicRoutes()
        orderRoutes()
        shopRoutes()
        courseRoutes()
    }

    fun start() {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- routing ----

    internal fun get(path: String, handler: (Map<String, String>) -> JsonObject) {
        routes["GET $path"] = { ex -> json(handler(query(ex.requestURI.rawQuery))) }
    }

    internal fun post(path: String, handler: (JsonObject) -> JsonObject) {
        routes["POST $path"] = { ex ->
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val parsed = if (text.isBlank()) null else JsonParser().parse(text)
            json(handler(if (parsed != null && parsed.isJsonObject) parsed.asJsonObject else JsonObject()))
        }
    }

    /** A GET path that serves a file (an image, a video, an apk): [handler] gives the reply from the query. */
    internal fun file(path: String, handler: (Map<String, String>) -> Reply) {
        routes["GET $path"] = { ex -> handler(query(ex.requestURI.rawQuery)) }
    }

    /** A GET path that shows the seed's page [key] (title + paragraphs) as HTML. */
    internal fun page(path: String, key: String) {
        routes["GET $path"] = {
            val p = state.getAsJsonObject("pages").getAsJsonObject(key)
            val title = esc(p.str("title"))
            val paras = p.getAsJsonArray("paragraphs").joinToString("\n") { "<p>${esc(it.asString)}</p>" }
            val html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<title>$title</title></head>\n<body>\n<h2>$title</h2>\n$paras\n</body></html>\n"
            Reply(200, "text/html; charset=utf-8", html, "-")
        }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val reply = try {
            routes["${ex.requestMethod} $path"]?.invoke(ex)
                ?: Reply(404, JSON_TYPE, gson.toJson(fail("未知接口")), "1")
        } catch (e: Exception) {
            Reply(500, JSON_TYPE, gson.toJson(fail("服务器错误: ${e.message}")), "1")
        }
        val bytes = reply.bytes
        ex.responseHeaders.set("Content-Type", reply.contentType)
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        println("[backend] ${ex.requestMethod} $path -> ${reply.status} code=${reply.code}")
    }

    // ---- results ----

    private fun json(o: JsonObject) = Reply(200, JSON_TYPE, gson.toJson(o), o.str("code"))

    internal fun ok(vararg fields: Pair<String, Any?>): JsonObject {
        val o = JsonObject()
        o.addProperty("code", "0")
        o.addProperty("msg", "成功")
        for ((k, v) in fields) o.add(k, if (v is JsonElement) v else gson.toJsonTree(v))
        return o
    }

    internal fun fail(msg: String): JsonObject {
        val o = JsonObject()
        o.addProperty("code", "1")
        o.addProperty("msg", msg)
        return o
    }

    // ---- pay orders (Alipay's order string, WeChat's prepay request), built for any kind of order ----

    /** The order string that the app hands to Alipay's PayTask for [orderId] of [amount] yuan. */
    internal fun aliOrder(orderId: String, subject: String, amount: String): String {
        val biz = JsonObject()
        biz.addProperty("out_trade_no", orderId)
        biz.addProperty("subject", subject)
        biz.addProperty("total_amount", amount)
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY")
        val params = linkedMapOf("app_id" to ALI_APP_ID, "biz_content" to gson.toJson(biz), "charset" to "utf-8",
            "method" to "alipay.trade.app.pay", "sign_type" to "RSA2", "timestamp" to java.time.LocalDateTime.now().toString(), "version" to "1.0")
        return params.entries.joinToString("&") { "${it.key}=${java.net.URLEncoder.encode(it.value, "UTF-8")}" }
    }

    /** WeChat's prepay request for [orderId] in the shape of wxapi/WxResult. */
    internal fun wxOrder(orderId: String, appId: String): JsonObject {
        val nonce = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16)
        val time = (System.currentTimeMillis() / 1000).toString()
        return gson.toJsonTree(mapOf("appId" to appId, "mchId" to WX_MCH_ID, "nonceStr" to nonce, "timeStamp" to time,
            "prepayId" to "wx$time$orderId", "orderCode" to orderId, "tradeType" to "APP", "resultCode" to "SUCCESS",
            "sign" to Integer.toHexString("$appId$orderId$nonce$time".hashCode()))).asJsonObject
    }

    // ---- state helpers ----

    internal fun list(key: String): List<JsonObject> = state.getAsJsonArray(key).map { it.asJsonObject }

    internal fun withoutPassword(o: JsonObject): JsonObject =
        o.deepCopy().also { it.remove("password"); it.remove("deviceNumber") }

    internal fun JsonObject.str(key: String): String {
        val e = get(key)
        return if (e == null || e.isJsonNull) "" else e.asString
    }

    private fun query(raw: String?): Map<String, String> =
        (raw ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) dec(it) to "" else dec(it.substring(0, i)) to dec(it.substring(i + 1))
        }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    internal fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun loadSeed(): JsonObject {
        val seed = JsonParser().parse(File("stubs/backend/seed.json").readText(Charsets.UTF_8)).asJsonObject
        val own = System.getProperty("backend.seed") ?: return seed
        for ((key, value) in JsonParser().parse(File(own).readText(Charsets.UTF_8)).asJsonObject.entrySet()) seed.add(key, value)
        return seed
    }

    companion object {
        /** The password the app registers its IM users with. */
        const val IM_PASSWORD = "123456"
        private const val ALI_APP_ID = "2021000000000000"
        private const val WX_MCH_ID = "1600000000"
        private const val JSON_TYPE = "application/json; charset=utf-8"

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: 18080
            BackendServer(port).start()
            println("[backend] listening on http://127.0.0.1:$port")
        }
    }
}
