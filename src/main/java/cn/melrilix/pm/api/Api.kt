/*
 * Runs HTTP requests against BASE on a three-thread pool and hands each result to its callback on
 * the main looper. get and post both go through req, which sets the JSON content type and adds a
 * Bearer header when auth is set and Prefs holds a token. Response carries the HTTP status plus
 * the body's "code" and "msg", and ok, data and arr read that parsed JSON afterwards. Callbacks
 * can finish in a different order from the calls that started them.
 */
package cn.melrilix.pm.api

import android.os.Handler
import android.os.Looper
import cn.melrilix.pm.util.Prefs
import java.net.URL
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject

/**
 * 后台接口客户端：请求在线程池中执行，回调切回主线程。
 * 鉴权：请求头 authorization: Bearer <token>。
 */
object Api {
    const val BASE = "https://www.pm-orders.example/api/pma"

    /**
     * At most three requests run at once, and further ones wait in the executor's queue.
     */
    private val pool = Executors.newFixedThreadPool(3)
    /**
     * Callbacks are posted here so that callers can update UI state directly.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * status is the HTTP code, or -1 if the request threw. code is the JSON "code" field, -1 when
     * it is absent or the body is unparsable. json is the parsed body or null.
     */
    class Response(val status: Int, val code: Int, val msg: String, val json: JSONObject?)

    fun get(path: String, auth: Boolean = true, cb: (Response) -> Unit) = req("GET", path, null, auth, cb)

    fun post(path: String, body: JSONObject?, auth: Boolean = true, cb: (Response) -> Unit) =
        req("POST", path, body, auth, cb)

    private fun req(method: String, path: String, body: JSONObject?, auth: Boolean, cb: (Response) -> Unit) {
        pool.execute {
            // This default is kept if anything below throws, so cb is still called exactly once.
            var r = Response(-1, -1, "网络异常，请检查手机网络后重试", null)
            try {
                val u = URL(BASE + path)
                val c = (u.openConnection() as HttpsURLConnection).apply {
                    requestMethod = method
                    connectTimeout = 15000
                    readTimeout = 15000
                    setRequestProperty("content-type", "application/json")
                    if (auth) {
                        val t = Prefs.token()
                        // An empty token sends no authorization header at all.
                        if (t.isNotEmpty()) setRequestProperty("authorization", "Bearer $t")
                    }
                }
                if (body != null) {
                    c.doOutput = true
                    c.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                }
                val status = c.responseCode
                // Non-2xx bodies are read from errorStream, falling back to inputStream when
                // errorStream is null.
                val s = (if (status in 200..299) c.inputStream else c.errorStream ?: c.inputStream)
                    .bufferedReader(Charsets.UTF_8).use { it.readText() }
                val j = try {
                    JSONObject(s)
                } catch (e: Exception) {
                    null
                }
                // Example: status 401 with body {"code":5} gives code 5 and the login-expired
                // message. Status 500 with a non-JSON body gives code -1 and the server-error
                // message.
                r = Response(
                    status, j?.optInt("code", -1) ?: -1,
                    j?.optString("msg")?.takeIf { it.isNotEmpty() }
                        ?: if (status == 401) "登录已过期，请重新登录" else "服务器响应异常",
                    j
                )
                c.disconnect()
            } catch (e: Exception) {
                /* 使用默认失败态 */
            }
            // Reached on both success and failure.
            main.post { cb(r) }
        }
    }

    /**
     * Success requires JSON code 0 and no 401. An HTTP 500 whose body has code 0 still passes.
     */
    fun ok(r: Response) = r.status != 401 && r.code == 0

    /**
     * Each helper returns null when "data" is missing or has the other type.
     */
    fun data(r: Response): JSONObject? = r.json?.optJSONObject("data")
    fun arr(r: Response): JSONArray? = r.json?.optJSONArray("data")

    /** 恒视为可达（请求失败会给出明确提示）。 */
    fun isNetOk(): Boolean = true
}
