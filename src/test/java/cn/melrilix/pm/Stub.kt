package cn.melrilix.pm

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.melrilix.pm.util.Prefs
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each test starts from the stub's seed data (stubs/data.json). */
@RunWith(RobolectricTestRunner::class)
abstract class StubTest {
    @Before fun reseed() { Stub.call("/__stub/reset") }
}

/** The stub's test controls and API, a login through it, and waiting on the main looper. */
object Stub {
    fun call(path: String, body: JSONObject = JSONObject(), token: String = ""): JSONObject {
        val c = URL("https://www.pm-orders.example$path").openConnection() as HttpsURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        if (token.isNotEmpty()) c.setRequestProperty("authorization", "Bearer $token")
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }

    fun api(path: String, body: JSONObject = JSONObject(), token: String = Prefs.token()) = call("/api/pma$path", body, token)

    fun file(path: String, body: String) = call("/__stub/file", JSONObject().put("path", path).put("body", body))

    /** Logs in through the stub's API and stores the token and user as LoginActivity does. */
    fun login(user: String = "wang"): String {
        val r = api("/login", JSONObject().put("username", user).put("password", "123456"))
        Prefs.setToken(r.getString("token")); Prefs.setMe(r.getJSONObject("data").toString())
        return r.getString("token")
    }

    /** Runs the main looper until [done] holds, as replies from Api's threads arrive. */
    fun until(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Every text and hint that the view tree shows. */
    fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString().ifEmpty { v.hint?.let { "[$it]" } ?: "" }).filter { it.isNotEmpty() }
        else -> emptyList()
    }

    fun shows(v: View, text: String) = texts(v).any { text in it }
}
