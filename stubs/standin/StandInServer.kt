// Stand-in for the account server RegisterLogin talks to and the ad-config server AdUtil asks,
// which can't be had: a small working HTTP server on this machine that keeps accounts in memory.
// A verification code is made per request and kept for its phone (what the SMS would carry; a
// run or test reads it with codeFor). Every account has vip 0: billing is a service this does not
// rebuild, and only a test's own call to markPaid changes it.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.random.Random

class StandInServer {

    private class Account(val id: Int, val mobile: String?, var password: String?, val openid: String?, val type: String?) {
        var vip = 0
        fun toJson(): JSONObject = JSONObject().put("id", id).put("vip", vip).put("mobile", mobile)
            .put("password", password).put("openid", openid).put("type", type)
    }

    private val accounts = ArrayList<Account>()
    private val codes = HashMap<String, String>()
    private var nextId = 1000
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** host:port to give BaseConstant.serverHost */
    val host get() = "127.0.0.1:${server.address.port}"

    init {
        server.createContext("/user/") { exchange ->
            val params = parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            reply(exchange, synchronized(this) { account(exchange.requestURI.path.removePrefix("/user/"), params) })
        }
        server.createContext("/ytkapplicaton/anSheshoufanyi") { exchange ->
            val params = parse(exchange.requestURI.rawQuery ?: "")
            reply(exchange, ok("").put("data", JSONObject().put("name", params["name"])
                .put("version", params["version"]).put("channel", params["channel"])))
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** The code the SMS to this phone would carry. */
    @Synchronized
    fun codeFor(phone: String) = codes[phone]

    /** Billing is not rebuilt: only a test marks an account (by phone or QQ openid) paid. */
    @Synchronized
    fun markPaid(user: String, vip: Int = 1) {
        accounts.filter { it.mobile == user || it.openid == user }.forEach { it.vip = vip }
    }

    private fun parse(form: String) = form.split("&").filter { it.contains("=") }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun ok(msg: String) = JSONObject().put("ret", 200).put("msg", msg)

    private fun refuse(msg: String) = JSONObject().put("ret", 400).put("msg", msg)

    private fun account(action: String, p: Map<String, String>): JSONObject {
        val phone = p["phone"].orEmpty()
        val byPhone = accounts.firstOrNull { phone.isNotEmpty() && it.mobile == phone }
        val byOpenId = accounts.firstOrNull { it.openid != null && it.openid == p["openid"] && it.type == p["type"] }
        val codeOk = p["code"] != null && codes[phone] == p["code"]
        return when (action) {
            "sendCode" -> if (phone.length != 11) refuse("手机号格式错误") else {
                codes[phone] = Random.nextInt(100000, 1000000).toString()
                ok("验证码已发送")
            }
            "register" -> when {
                !codeOk -> refuse("验证码错误")
                byPhone != null -> refuse("该手机号已注册")
                else -> {
                    codes.remove(phone)
                    accounts.add(Account(nextId++, phone, p["password"], null, null))
                    ok("注册成功")
                }
            }
            "modifyPassword" -> when {
                !codeOk -> refuse("验证码错误")
                byPhone == null -> refuse("账号不存在")
                else -> {
                    codes.remove(phone)
                    byPhone.password = p["password"]
                    ok("修改密码成功")
                }
            }
            "login" -> when {
                byPhone == null -> refuse("账号不存在")
                byPhone.password != p["password"] -> refuse("密码错误")
                else -> ok("登录成功").put("data", byPhone.toJson())
            }
            "checkRegister" -> ok("").put("data", if (byOpenId == null) "0" else "1")
            "thirdRegister" -> if (byOpenId != null) refuse("该账号已注册") else {
                accounts.add(Account(nextId++, null, null, p["openid"], p["type"]))
                ok("注册成功").put("data", "1")
            }
            "thirdLogin" -> if (byOpenId == null) refuse("账号不存在") else ok("登录成功").put("data", byOpenId.toJson())
            "writeOff" -> if (accounts.removeIf { it.id.toString() == p["id"] }) ok("注销成功") else refuse("账号不存在")
            else -> refuse("未知请求")
        }
    }

    private fun reply(exchange: HttpExchange, json: JSONObject) {
        val body = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
