/*
 * Drives the public landing page, MainActivity's tab shell and the profile screen under
 * Robolectric, with each test seeding or logging into the stub before an activity is built. Most
 * checks look at views filled from stub replies, wrapped in Stub.until. Others read the Intent
 * that a click starts, through the started() helper or the shadow's nextStartedActivity. Login and
 * Prefs state is set before an activity is built, because each screen reads it when it is set up.
 */
package cn.melrilix.pm.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.melrilix.pm.R
import cn.melrilix.pm.Stub
import cn.melrilix.pm.StubTest
import cn.melrilix.pm.select
import cn.melrilix.pm.started
import cn.melrilix.pm.tab
import cn.melrilix.pm.notify.NewOrderService
import cn.melrilix.pm.ui.fragments.HallFragment
import cn.melrilix.pm.ui.fragments.HomeFragment
import cn.melrilix.pm.ui.fragments.MyOrdersFragment
import cn.melrilix.pm.ui.fragments.PublishFragment
import cn.melrilix.pm.ui.fragments.WalletFragment
import cn.melrilix.pm.util.Prefs
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The public page, the main shell and the profile against the stub. */
class ShellTest : StubTest() {
    /**
     * Builds MainActivity through setup(), so the tab shell is created, started and resumed before
     * the test reads it; the intent is null unless a test passes a tab extra.
     */
    private fun main(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test fun publicPageShowsIntroTickerAndReadOnlyCards() {
        val act = Robolectric.buildActivity(PublicActivity::class.java).setup().get()
        val list = act.findViewById<ViewGroup>(R.id.pubList)
        // The list is expected to hold four cards, and the intro to start with the server's text,
        // once the stub has answered.
        Stub.until { list.childCount == 4 && act.findViewById<TextView>(R.id.tvIntro).text.startsWith("云帆派单") }
        // Cards on the public page are read-only, so the first card's action button stays GONE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.btnAct).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.tvEmpty).visibility)
        // Advancing the main looper by 3200 ms lets the ticker's delayed update run, so the next
        // assertion sees a new order line.
        ShadowLooper.idleMainLooper(3200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals("新单：阳台防水补漏 120 积分", act.findViewById<TextView>(R.id.tvTicker).text)

        act.findViewById<View>(R.id.btnReg).performClick()
        assertEquals(RegisterActivity::class.java.name, act.started())
        act.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals(LoginActivity::class.java.name, act.started())
        // Opening login also finishes the public page.
        assertTrue(act.isFinishing)
    }

    @Test fun publicPageCapsAtTwelveOrShowsEmpty() {
        // Fourteen open orders are seeded so that the cap shows: twelve cards appear, not
        // fourteen.
        val many = JSONArray((1..14).map { JSONObject().put("id", it).put("order_no", "N$it").put("amount", 10).put("status", "open").put("publisher", 0) })
        Stub.call("/__stub/db", JSONObject().put("orders", many).put("claims", JSONArray()))
        val act = Robolectric.buildActivity(PublicActivity::class.java).setup().get()
        Stub.until { act.findViewById<ViewGroup>(R.id.pubList).childCount == 12 }
        // Emptying the orders and building a fresh page brings up the empty-state text.
        Stub.call("/__stub/db", JSONObject().put("orders", JSONArray()))
        val empty = Robolectric.buildActivity(PublicActivity::class.java).setup().get()
        Stub.until { empty.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
    }

    /**
     * Without a token, only home and hall are open; the three other tabs start LoginActivity and
     * leave HomeFragment shown.
     */
    @Test fun withoutTokenOnlyHomeAndHallOpen() {
        val act = main()
        assertTrue(act.tab() is HomeFragment)
        // The quote button is hidden while no one is logged in.
        assertEquals(View.GONE, act.findViewById<View>(R.id.btnQuote).visibility)
        act.select(R.id.tab_hall)
        assertTrue(act.tab() is HallFragment)
        for (id in listOf(R.id.tab_pub, R.id.tab_my, R.id.tab_wallet)) {
            act.select(id)
            assertEquals(LoginActivity::class.java.name, act.started())
            assertTrue(act.tab() is HomeFragment)
        }
        act.findViewById<View>(R.id.btnMe).performClick()
        assertEquals(LoginActivity::class.java.name, act.started())
    }

    /**
     * With a token, a "hall" tab extra selects the hall at launch, and the quote button becomes
     * visible.
     */
    @Test fun withTokenEveryTabOpensAndTabExtraPicksHall() {
        Stub.login()
        val act = main(Intent().putExtra("tab", "hall"))
        assertTrue(act.tab() is HallFragment)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.btnQuote).visibility)
        val tabs = mapOf(R.id.tab_home to HomeFragment::class, R.id.tab_pub to PublishFragment::class,
            R.id.tab_my to MyOrdersFragment::class, R.id.tab_wallet to WalletFragment::class)
        tabs.forEach { (id, cls) -> act.select(id); assertTrue(cls.isInstance(act.tab())) }
        // A second controller checks that the same extra, delivered through newIntent to a running
        // activity, also switches to the hall.
        Robolectric.buildActivity(MainActivity::class.java).also { c ->
            c.setup(); c.newIntent(Intent().putExtra("tab", "hall")); Stub.until { c.get().tab() is HallFragment }
        }
        act.findViewById<View>(R.id.btnMe).performClick()
        assertEquals(ProfileActivity::class.java.name, act.started())
        act.findViewById<View>(R.id.btnQuote).performClick()
        assertEquals(QuoteActivity::class.java.name, act.started())
    }

    @Test fun profileShowsTheUserAndItsRows() {
        // An expired token with cached user JSON in Prefs: the profile still shows the cached name
        // and its 5 points.
        Prefs.setToken("expired"); Prefs.setMe("{\"name\":\"缓存\",\"balance\":5}")
        val cached = Robolectric.buildActivity(ProfileActivity::class.java).setup().get().window.decorView
        Stub.until { Stub.shows(cached, "5积分") && Stub.shows(cached, "缓存") }
        Stub.login()
        // Redeeming gift100 after login adds 100 to the 680-point starting balance, so the profile
        // must show 780积分.
        Stub.api("/redeem", JSONObject().put("code", "gift100"))
        val act = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val root = act.window.decorView
        Stub.until { Stub.shows(root, "780积分") }
        listOf("王", "王建国", "账户 wang · 杭州", "13800000001", "HT-2026-0001", "v1.2.13").forEach { assertTrue(it, Stub.shows(root, it)) }

        // Finds the row in rowsBox whose first TextView matches the label exactly; first() throws
        // if no row has that label, so a renamed row fails the test here.
        fun row(label: String) = act.findViewById<ViewGroup>(R.id.rowsBox).let { box ->
            (0 until box.childCount).map { box.getChildAt(it) as ViewGroup }.first { (it.getChildAt(0) as TextView).text == label } }
        row("🎁 分销邀请链接").performClick()
        val clip = act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://www.app.example/pm/hall.html?i=1", clip.primaryClip!!.getItemAt(0).text)
        row("⬇ 分享APP下载链接").performClick()
        assertEquals("https://www.app.example/app/pm", clip.primaryClip!!.getItemAt(0).text)
        row("🔔 新订单通知").performClick()
        // The notification row opens the system's per-app notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(act).nextStartedActivity.action)
        row("🔄 检查更新 / 补丁").performClick()
        // The update check reports that the current version is the latest, in a toast.
        Stub.until { ShadowToast.getTextOfLatestToast() == "已是最新版本 v1.2.13" }
        act.findViewById<View>(R.id.tvTerms).performClick()
        Stub.until { Stub.title() == "入驻协议" }
    }

    /**
     * Logout asks for confirmation; Stub.press answers the dialog, after which the profile
     * finishes.
     */
    @Test fun logoutStopsTheServiceClearsTheUserAndReturnsToLogin() {
        Stub.login()
        val act = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        act.findViewById<View>(R.id.btnLogout).performClick()
        Stub.press()
        Stub.until { act.isFinishing }
        assertEquals(NewOrderService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component!!.className)
        // Concatenating the two Prefs values gives "" only when both the token and the cached user
        // are empty.
        assertEquals("", Prefs.token() + Prefs.me())
        val next = shadowOf(act).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // CLEAR_TASK must be set so that login starts with no earlier screens beneath it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
