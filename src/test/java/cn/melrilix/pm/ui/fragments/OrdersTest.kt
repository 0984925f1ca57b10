/*
 * Runs the home, hall, publish and my-orders tabs of MainActivity against the stub. Each test logs
 * in as a stub user, or stays logged out, and opens a tab through Stub.main. It then acts on rows,
 * dialogs and buttons and checks both what the views show and what the server holds, through
 * Stub.api. Seeded orders, balances and order numbers come from the stub's data, and several tests
 * change it first, through /__stub/db or direct API calls. The private helpers look up rows by
 * title in the tab's RecyclerView, read a row's chips, and fill and confirm a text dialog.
 */
package cn.melrilix.pm.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.melrilix.pm.R
import cn.melrilix.pm.Stub
import cn.melrilix.pm.Stub.dialog
import cn.melrilix.pm.Stub.press
import cn.melrilix.pm.Stub.until
import cn.melrilix.pm.StubTest
import cn.melrilix.pm.leave
import cn.melrilix.pm.select
import cn.melrilix.pm.started
import cn.melrilix.pm.tab
import cn.melrilix.pm.text
import cn.melrilix.pm.visible
import cn.melrilix.pm.ui.LoginActivity
import cn.melrilix.pm.ui.MainActivity
import cn.melrilix.pm.ui.RegisterActivity
import cn.melrilix.pm.ui.SketchActivity
import cn.melrilix.pm.util.Prefs
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The home, hall, publish and my-orders tabs inside MainActivity, against the stub. */
class OrdersTest : StubTest() {
    /**
     * Every list tab shows its orders in the same RecyclerView id, so these helpers work for both
     * the hall and my orders.
     */
    private fun rows(act: MainActivity) = Stub.rows(act.findViewById<RecyclerView>(R.id.recycler))
    private fun row(act: MainActivity, title: String) = rows(act).first { it.findViewById<TextView>(R.id.tvTitle).text == title }
    private fun chips(row: View) = Stub.texts(row.findViewById(R.id.chips))
    /**
     * Types into the current dialog's EditText and presses its default button, which is the path
     * the redeem, reject and after-sale dialogs take.
     */
    private fun dialogText(text: String) { (dialog()!!.let { shadowOf(it).view } as EditText).setText(text); press() }

    @Test fun homeShowsServerTextsTickerBalanceAndOrders() {
        Stub.login()
        val act = Stub.main()
        val rowsBox = act.findViewById<ViewGroup>(R.id.rowsBox)
        // Home shows the balance with a space ("680 积分"), while the hall writes it without one;
        // each screen's format is asserted as shown.
        until { rowsBox.childCount == 2 && act.text(R.id.tvBal) == "680 积分" && act.text(R.id.tvIntro).startsWith("云帆派单：") }
        assertEquals(listOf("卫生间翻新", "厨房改造", "防水补漏"), Stub.texts(act.findViewById(R.id.tagsBox)))
        // With no video configured, the player and play button are hidden and the no-video text is
        // shown.
        assertEquals(listOf(false, false, true), listOf(R.id.videoView, R.id.btnPlay, R.id.tvVideoNo).map { act.visible(it) })
        // Each child of rowsBox is a group of cards, so getChildAt(0).getChildAt(0) is the first
        // card.
        assertEquals("🖐 去大厅抢单", (rowsBox.getChildAt(0) as ViewGroup).getChildAt(0).findViewById<TextView>(R.id.poBtn).text)
        ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS)
        assertEquals("新单：阳台防水补漏 120 积分", act.text(R.id.tvTicker))

        val grid = act.findViewById<ViewGroup>(R.id.gridBox)
        // The first grid item opens registration; the second switches MainActivity to the hall
        // tab.
        grid.getChildAt(0).performClick()
        assertEquals(RegisterActivity::class.java.name, act.started())
        grid.getChildAt(1).performClick(); until { true }
        assertTrue(act.tab() is HallFragment)
    }

    @Test fun homeWithoutTokenFallsBackCapsAtSixAndSendsToLogin() {
        // Seven open orders plus empty home texts and a video URL: the intro and tags fall back to
        // defaults, and the video player appears.
        val seven = JSONArray((1..7).map { JSONObject().put("id", it).put("order_no", "N$it").put("amount", 10).put("status", "open").put("publisher", 0) })
        Stub.call("/__stub/db", JSONObject().put("orders", seven).put("claims", JSONArray())
            .put("home", JSONObject().put("intro", "").put("tags", "").put("video", "https://v.example/a.mp4")))
        val act = Stub.main()
        val rowsBox = act.findViewById<ViewGroup>(R.id.rowsBox)
        // Seven orders fill three card groups, which fits the cap of six named in the test.
        until { rowsBox.childCount == 3 && act.visible(R.id.btnPlay) }
        assertTrue(act.text(R.id.tvIntro).startsWith("鲁班科技"))
        // Empty tags from the server are replaced by four default tags.
        assertEquals(4, act.findViewById<ViewGroup>(R.id.tagsBox).childCount)
        assertEquals(listOf(true, false), listOf(R.id.videoView, R.id.tvVideoNo).map { act.visible(it) })
        assertEquals("", act.text(R.id.tvBal))
        (rowsBox.getChildAt(2) as ViewGroup).getChildAt(0).performClick()
        assertEquals(LoginActivity::class.java.name, act.started())
        act.findViewById<ViewGroup>(R.id.gridBox).getChildAt(3).performClick()
        assertEquals(LoginActivity::class.java.name, act.started())

        // Reselecting home after the orders are cleared reloads them and shows the empty text.
        Stub.call("/__stub/db", JSONObject().put("orders", JSONArray()))
        act.select(R.id.tab_home)
        until { act.visible(R.id.tvPubEmpty) }
    }

    @Test fun hallWithoutTokenIsReadOnly() {
        val act = Stub.main(R.id.tab_hall)
        until { rows(act).size == 4 }
        // A logged-out hall shows a login hint in place of the balance and hides redeem.
        assertEquals("登录后可抢单", act.text(R.id.tvBal))
        assertTrue(!act.visible(R.id.btnRedeem))
        // A non-open order has no action button, and an open one offers login instead of a claim.
        assertEquals(View.GONE, row(act, "墙面刷新 · 两居室").findViewById<View>(R.id.btnAct).visibility)
        val open = row(act, "阳台防水补漏").findViewById<TextView>(R.id.btnAct)
        assertEquals("🔒 登录抢单", open.text)
        open.performClick()
        assertEquals(LoginActivity::class.java.name, act.started())
    }

    @Test fun hallClaimsWithTheChosenMode() {
        Stub.login()
        val act = Stub.main(R.id.tab_hall)
        until { rows(act).size == 4 && act.text(R.id.tvBal) == "680积分" }
        // A chip on a row the user already claimed shows what they were charged.
        assertTrue(chips(row(act, "阳台防水补漏")).contains("我已扣 60积分"))
        val userPub = row(act, "厨房水电改造")
        assertTrue(chips(userPub).contains("📣 用户发布"))
        assertEquals("抢 单", userPub.findViewById<TextView>(R.id.btnAct).text)
        val bath = row(act, "卫生间翻新 · 西湖区")
        // The bathroom order has 300 points left in shares of 100, so three shares remain.
        assertTrue(chips(bath).containsAll(listOf("剩余 300积分 · 还可 3 份", "每份 100积分")))

        bath.findViewById<View>(R.id.btnAct).performClick()
        val modes = Stub.texts(shadowOf(dialog()).view)
        // Each mode's label ends with its price after the last ideographic space; the three modes
        // cost 300, 150 and 100.
        assertEquals(listOf("300积分", "150积分", "100积分"), modes.map { it.substringAfterLast('　') })
        (shadowOf(dialog()).view as ViewGroup).getChildAt(1).performClick()
        // Picking the second mode charges 150: 680 − 150 = 530. The row then shows 150 charged and
        // 150 remaining.
        until { Stub.title() == "抢单结果" && act.text(R.id.tvBal) == "530积分" }
        until { chips(row(act, "卫生间翻新 · 西湖区")).containsAll(listOf("我已扣 150积分", "剩余 150积分 · 还可 2 份")) }
    }

    @Test fun hallRefusesAShortBalanceRedeemsOnceAndLogsOutOn401() {
        val token = Stub.login("zhao")
        // Claiming order 1 in mode 1 before the tab opens leaves zhao with 0 points, so the hall
        // must refuse the next claim.
        Stub.api("/orders/1/claim", JSONObject().put("mode", 1), token)
        val act = Stub.main(R.id.tab_hall)
        until { rows(act).size == 4 && act.text(R.id.tvBal) == "0积分" }
        row(act, "阳台防水补漏").findViewById<View>(R.id.btnAct).performClick()
        (shadowOf(dialog()).view as ViewGroup).getChildAt(2).performClick()
        until { Stub.title() == "未能抢单" }
        assertTrue(shadowOf(dialog()).message.toString().startsWith("积分不足"))

        act.findViewById<View>(R.id.btnRedeem).performClick()
        dialogText("gift100")
        // Redeeming gift100 raises 0 to 100; trying again with the upper-case form fails as a code
        // that has already been used.
        until { Stub.title() == "兑换结果" && act.text(R.id.tvBal) == "100积分" }
        act.findViewById<View>(R.id.btnRedeem).performClick()
        dialogText("GIFT100")
        until { Stub.title() == "兑换失败" }
        assertEquals("该兑换码已被使用", shadowOf(dialog()).message)

        // An expired token makes the refresh fail with 401, which clears the token and restarts
        // login with CLEAR_TASK.
        Prefs.setToken("expired")
        act.findViewById<View>(R.id.btnRefresh).performClick()
        until { Prefs.token().isEmpty() }
        val login = shadowOf(act).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test fun publishChecksEachFieldThenPostsAndLists() {
        Stub.login("zhao")
        val act = Stub.main(R.id.tab_pub)
        val pubs = act.findViewById<ViewGroup>(R.id.pubsBox)
        until { pubs.childCount == 1 }
        val fields = listOf(R.id.etContact, R.id.etPhone, R.id.etAddr, R.id.etNeed)
        // Fills the four fields in order, then taps publish; zip stops at the shorter list.
        fun submit(vararg v: String) { fields.zip(v).forEach { (id, t) -> act.findViewById<EditText>(id).setText(t) }; act.findViewById<View>(R.id.btnPublish).performClick() }
        // Each case breaks one field: empty name, a phone number starting with 2, a 10-digit
        // number, empty address, and a short padded need.
        mapOf(listOf("", "13900000009", "西湖区", "卫生间漏水维修") to "请填写业主姓名",
            listOf("钱先生", "23900000009", "西湖区", "卫生间漏水维修") to "请填写业主正确的11位手机号",
            listOf("钱先生", "1390000000", "西湖区", "卫生间漏水维修") to "请填写业主正确的11位手机号",
            listOf("钱先生", "13900000009", "", "卫生间漏水维修") to "请填写工地地址",
            listOf("钱先生", "13900000009", "西湖区", " 漏水 ") to "需求描述至少5个字").forEach { (v, msg) ->
            submit(*v.toTypedArray())
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
            // A rejected form leaves publish enabled, so the user can fix the field and try again.
            assertTrue(act.findViewById<View>(R.id.btnPublish).isEnabled)
        }
        submit("钱先生", "13900000009", "杭州市西湖区学院路1号", "卫生间漏水维修")
        // Success shows a dialog, clears all four fields and puts the new order first in the list.
        until { Stub.title() == "发布成功" && pubs.childCount == 2 }
        assertEquals(listOf("", "", "", ""), fields.map { act.text(it) })
        assertEquals("局改需求 · 卫生间漏水维修", pubs.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("已得 0积分", pubs.getChildAt(0).findViewById<TextView>(R.id.tvAmount).text)
    }

    @Test fun publisherPassesAndRejectsPendingAfterSales() {
        val zhao = Stub.login("zhao")
        // zhao publishes an order, and wang claims order 5 in mode 3 and files an after-sale, so
        // zhao has two pending reviews, one of them seeded.
        Stub.api("/publish", JSONObject().put("contact", "冯").put("phone", "13900000010").put("address", "上城区").put("need", "厨房翻新一下"), zhao)
        val wang = Stub.call("/api/pma/login", JSONObject().put("username", "wang").put("password", "123456")).getString("token")
        Stub.api("/orders/5/claim", JSONObject().put("mode", 3), wang)
        Stub.api("/orders/5/aftersale", JSONObject().put("reason", "业主说暂时不装了"), wang)
        val act = Stub.main(R.id.tab_pub)
        val rev = act.findViewById<ViewGroup>(R.id.revBox)
        until { rev.childCount == 2 && act.visible(R.id.tvRevTtl) }
        fun item(no: String) = (0 until rev.childCount).map { rev.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvTitle).text == no }
        assertEquals("售后原因：业主电话一直无法接通", item("PM2612020002").findViewById<TextView>(R.id.tvDesc).text)
        (item("PM2612020002").findViewById<ViewGroup>(R.id.actBox).getChildAt(0)).performClick()
        // Passing the seeded after-sale refunds its worker 50 points and removes it from the list.
        until { ShadowToast.getTextOfLatestToast() == "已通过，退回师傅 50 积分" && rev.childCount == 1 }
        (rev.getChildAt(0).findViewById<ViewGroup>(R.id.actBox).getChildAt(1)).performClick()
        dialogText("请先联系业主")
        // Rejecting the last one asks for a note, empties the list and hides its title.
        until { ShadowToast.getTextOfLatestToast() == "已驳回该售后" && rev.childCount == 0 && !act.visible(R.id.tvRevTtl) }
        val mine = Stub.api("/mine", null, wang).getJSONArray("data")
        // wang's order now carries the rejection together with zhao's note.
        assertEquals("rejected 请先联系业主", mine.getJSONObject(0).getJSONObject("asale").let { it.getString("status") + " " + it.getString("note") })
        assertEquals(730.0 - 66.67, Stub.api("/me", null, wang).getJSONObject("data").getDouble("balance"), 0.001)
    }

    /** A reply that comes after the user left the tab is dropped: the server has acted, the app shows nothing. */
    @Test fun repliesAfterLeavingTheTabAreDropped() {
        Stub.login()
        val act = Stub.main(R.id.tab_hall)
        until { rows(act).size == 4 }
        // Each action below is started, then the tab is left before Stub.replies, so the app never
        // shows the reply.
        row(act, "卫生间翻新 · 西湖区").findViewById<View>(R.id.btnAct).performClick()
        (shadowOf(dialog()).view as ViewGroup).getChildAt(0).performClick()
        act.leave(); Stub.replies()
        act.select(R.id.tab_hall)
        act.findViewById<View>(R.id.btnRedeem).performClick()
        (shadowOf(dialog()).view as EditText).setText("gift100"); dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        act.leave(); Stub.replies()
        // The claim in the first mode (300) and the redeem (+100) both reached the server: 680 −
        // 300 + 100 = 480.
        assertEquals(680.0 - 300 + 100, Stub.api("/me", null).getJSONObject("data").getDouble("balance"), 0.001)

        act.select(R.id.tab_my); until { rows(act).size == 4 }
        row(act, "阳台防水补漏").findViewById<View>(R.id.btnAct).performClick()
        (shadowOf(dialog()).view as EditText).setText("业主已经找了别人"); dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        act.leave(); Stub.replies()
        // The after-sale filed before leaving is pending on the server.
        assertEquals("pending", Stub.api("/mine", null).getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("title") == "阳台防水补漏" } }.getJSONObject("asale").getString("status"))

        Stub.login("zhao")
        act.select(R.id.tab_pub)
        val rev = act.findViewById<ViewGroup>(R.id.revBox)
        until { rev.childCount == 1 }
        rev.getChildAt(0).findViewById<ViewGroup>(R.id.actBox).getChildAt(0).performClick()
        act.leave(); Stub.replies()
        // zhao's pass, sent before leaving, leaves no after-sale pending.
        assertEquals(0, Stub.api("/aftersales", null).getJSONArray("data").let { a -> (0 until a.length()).count { a.getJSONObject(it).getString("status") == "pending" } })
    }

    @Test fun voiceInputAsksForTheMicrophoneThenFindsNoRecognizer() {
        Stub.login("zhao")
        // Notifications were allowed before, so MainActivity's own request is not pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val act = Stub.main(R.id.tab_pub)
        act.findViewById<View>(R.id.btnVoice).performClick()
        val ask = shadowOf(act).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.RECORD_AUDIO), ask.requestedPermissions.toList())
        shadowOf(act.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // Granting the microphone leads to a lookup for a speech recognizer; Robolectric has none,
        // so the fallback toast appears.
        act.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(0))
        assertEquals("本机无系统语音识别服务，可点键盘上的🎤说话转字", ShadowToast.getTextOfLatestToast())
    }

    @Test fun myOrdersShowContactsTakeAfterSalesAndOpenTheSketch() {
        Stub.login()
        val act = Stub.main(R.id.tab_my)
        until { rows(act).size == 3 }
        val balcony = row(act, "阳台防水补漏")
        // kvBox holds four label-and-value pairs: contact, phone, address and survey time.
        assertEquals(listOf("联 系 人：", "郑先生", "电　　话：", "13900000004 📞 拨号", "工地地址：", "杭州市滨江区江南大道66号5-1202 🧭 导航", "量房时间：", "2026-12-18 09:30"),
            Stub.texts(balcony.findViewById(R.id.kvBox)))
        val kv = balcony.findViewById<ViewGroup>(R.id.kvBox)
        // The phone pair dials the number; the address pair opens a navigation dialog titled with
        // the address.
        kv.getChildAt(1).performClick()
        assertEquals("tel:13900000004", shadowOf(act).nextStartedActivity.dataString)
        kv.getChildAt(2).performClick()
        assertEquals("导航到 · 杭州市滨江区江南大道66号5-1202", shadowOf(dialog()).title)
        assertEquals("售后审核中…", Stub.texts(row(act, "厨房水电改造").findViewById(R.id.actBox))[0])

        balcony.findViewById<View>(R.id.btnAct).performClick()
        // A two-character reason is refused with the five-character rule.
        dialogText("太短")
        assertEquals("售后原因至少5个字", ShadowToast.getTextOfLatestToast())
        balcony.findViewById<View>(R.id.btnAct).performClick()
        dialogText("业主已经找了别人")
        // Once the after-sale is filed, the row shows its pending state next to the sketch button.
        until { Stub.texts(row(act, "阳台防水补漏").findViewById(R.id.actBox)) == listOf("售后审核中…", "📐 画图测量") }
        assertEquals(listOf("📐 画图测量"), Stub.texts(row(act, "墙面刷新 · 两居室").findViewById(R.id.actBox)))
        row(act, "墙面刷新 · 两居室").findViewById<ViewGroup>(R.id.actBox).getChildAt(0).performClick()
        val sketch = shadowOf(act).nextStartedActivity
        assertEquals(SketchActivity::class.java.name, sketch.component!!.className)
        // The sketch opens for this row's order id, 3.
        assertEquals(3, sketch.getIntExtra("order", 0))
    }
}
