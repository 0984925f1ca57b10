package cn.melrilix.pm

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.melrilix.pm.api.Api
import cn.melrilix.pm.ui.MainActivity
import cn.melrilix.pm.util.Patch
import cn.melrilix.pm.util.Prefs
import androidx.core.content.FileProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
fun Activity.started(): String? = shadowOf(this).nextStartedActivity?.component?.className
fun MainActivity.tab() = supportFragmentManager.findFragmentById(R.id.fragBox)
/** Taps a bottom tab; opening it again loads it afresh. */
fun MainActivity.select(id: Int) { findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = id; Stub.until { true } }
/** Leaves the current tab for home at once, before any reply is handled. */
fun MainActivity.leave() { findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.tab_home; supportFragmentManager.executePendingTransactions() }

/**
 * Each test starts from the stub's seed data (stubs/data.json), and without the static state that
 * an earlier test left: FileProvider's paths (each test has its own files dir) and Patch's body.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StubTest {
    @Before fun reseed() {
        Stub.call("/__stub/reset")
        FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as HashMap<*, *>).clear() }
        Patch::class.java.getDeclaredField("body").run { isAccessible = true; set(null, null) }
    }
}

/** The stub's test controls and API, a login through it, and waiting on the main looper. */
object Stub {
    /** POSTs [body] to the stub, or GETs [path] without one. */
    fun call(path: String, body: JSONObject? = JSONObject(), token: String = ""): JSONObject {
        val c = URL("https://www.pm-orders.example$path").openConnection() as HttpsURLConnection
        if (token.isNotEmpty()) c.setRequestProperty("authorization", "Bearer $token")
        if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toString().toByteArray()) } }
        return JSONObject((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }

    fun api(path: String, body: JSONObject? = JSONObject(), token: String = Prefs.token()) = call("/api/pma$path", body, token)

    /** Publishes a file on the stub's static hosts; without a body the host hangs up on it. */
    fun file(path: String, body: String?) = call("/__stub/file", JSONObject().put("path", path).put("body", body ?: JSONObject.NULL))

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
        fail("timed out; last toast: ${ShadowToast.getTextOfLatestToast()}, dialog: ${title()}")
    }

    /**
     * Runs what is queued, waits until the work already on [owner]'s pool has ended, then runs its
     * callbacks. The pool's threads are all free once each holds one of these waiting tasks.
     */
    fun replies(owner: Any = Api) {
        until { true }
        val pool = owner.javaClass.getDeclaredField("pool").run { isAccessible = true; get(owner) } as ThreadPoolExecutor
        val all = CountDownLatch(pool.corePoolSize)
        repeat(pool.corePoolSize) { pool.execute { all.countDown(); all.await() } }
        all.await()
        until { true }
    }

    /** Every text and hint that the view tree shows. */
    fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString().ifEmpty { v.hint?.let { "[$it]" } ?: "" }).filter { it.isNotEmpty() }
        else -> emptyList()
    }

    fun shows(v: View, text: String) = texts(v).any { text in it }

    /** The rows of a list, laid out tall enough to hold them all. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** MainActivity as the app starts it, on the given bottom tab. */
    fun main(tab: Int = R.id.tab_home): MainActivity {
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { it.select(tab) }
    }

    fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
    fun title() = dialog()?.let { shadowOf(it).title?.toString() }

    /** Taps a dialog's button; its handler runs on the main looper. */
    fun press(which: Int = AlertDialog.BUTTON_POSITIVE) { dialog()!!.getButton(which).performClick(); until { true } }
}
