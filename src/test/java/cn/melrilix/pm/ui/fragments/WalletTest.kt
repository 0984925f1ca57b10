/*
 * Drives the wallet tab of the main screen against the stub server and checks what it shows and
 * sends. The private helpers open the tab and wait for the balance and channel text, set the
 * amount, press pay, read the newest top-up order number from `/myreqs` and read a view's
 * background resource. Each test logs in, opens the wallet, and may rewrite the stub's data
 * through `/__stub/db` or mark an order paid through `/__stub/pay`. It then checks the screen,
 * toasts, dialogs and started intents. The WeChat tests also swap the fragment's `wxApi` by
 * reflection.
 */
package cn.melrilix.pm.ui.fragments

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.melrilix.pm.R
import cn.melrilix.pm.Stub
import cn.melrilix.pm.Stub.dialog
import cn.melrilix.pm.Stub.press
import cn.melrilix.pm.Stub.until
import cn.melrilix.pm.StubTest
import cn.melrilix.pm.leave
import cn.melrilix.pm.select
import cn.melrilix.pm.tab
import cn.melrilix.pm.text
import cn.melrilix.pm.ui.MainActivity
import cn.melrilix.pm.visible
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.lang.reflect.Proxy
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

/** The wallet tab: pay config, packs, ledger, top-up channels and verification, against the stub. */
class WalletTest : StubTest() {
    /**
     * Later checks read the balance and channel lines, so the tab only counts as open once both
     * are non-empty.
     */
    private fun wallet(): MainActivity = Stub.main(R.id.tab_wallet).also { act -> until { act.text(R.id.tvBal).isNotEmpty() && act.text(R.id.tvChannel).isNotEmpty() } }
    private fun MainActivity.amount(v: String) = findViewById<EditText>(R.id.etAmt).setText(v)
    private fun MainActivity.pay() = findViewById<View>(R.id.btnPay).performClick()
    /**
     * Takes `out_trade_no` from the first entry of the stub's request list, which the WeChat tests
     * use as the order just submitted.
     */
    private fun lastOut() = Stub.api("/myreqs", null).getJSONArray("data").getJSONObject(0).getString("out_trade_no")
    /**
     * Reports which drawable resource the view's background was inflated from, which is how the
     * selected pack is told apart.
     */
    private fun bg(v: View) = shadowOf(v.background).createdFromResId

    @Test fun walletShowsConfigPacksLedgerAndRequests() {
        Stub.login()
        val act = wallet()
        // With the stub's seeded data there is one request row and a balance of 680.
        until { act.findViewById<ViewGroup>(R.id.reqsBox).childCount == 1 && act.text(R.id.tvBal) == "680" }
        assertEquals("充值渠道：支付宝（付款后凭订单号自助核销 / 管理员对账） ＋ 💚微信直付 · 手续费 0.6%", act.text(R.id.tvChannel))
        assertTrue(act.visible(R.id.boxChan))
        // The default amount is 2000 and the fee is 0.6% of it, which gives 12.
        assertEquals("应付合计 = 本金 2000 积分 + 手续费 12 积分（0.6%）", act.text(R.id.tvFee))
        val packs = act.findViewById<ViewGroup>(R.id.packs)
        // The fourth pack sets the amount to 5000, so the fee becomes 5000 × 0.006 = 30.
        packs.getChildAt(3).performClick()
        assertEquals("应付合计 = 本金 5000 积分 + 手续费 30 积分（0.6%）", act.text(R.id.tvFee))
        // Only the clicked pack gets `bg_pack_on`, and the other three keep `bg_card`.
        assertEquals(listOf(R.drawable.bg_card, R.drawable.bg_card, R.drawable.bg_card, R.drawable.bg_pack_on), (0..3).map { bg(packs.getChildAt(it)) })
        act.amount("1234.5")
        // A typed amount is charged the same rate: 1234.5 × 0.006 = 7.407, shown as 7.41.
        assertEquals("应付合计 = 本金 1234.5 积分 + 手续费 7.41 积分（0.6%）", act.text(R.id.tvFee))
        // Typing an amount of its own drops the highlight from the pack picked before.
        assertEquals(R.drawable.bg_card, bg(packs.getChildAt(3)))

        val ledger = act.findViewById<ViewGroup>(R.id.ledgerBox)
        // Each ledger row is reduced to its first and third text, the kind and the signed amount.
        val rows = (0 until ledger.childCount).map { Stub.texts(ledger.getChildAt(it)).let { t -> t[0] + " " + t[2] } }
        assertEquals(listOf("后台扣款 -10积分", "抢单扣款 -60积分", "抢单扣款 -50积分", "抢单扣款 -200积分", "充值/入账 +1000积分"), rows)
        val colour = { i: Int -> ((ledger.getChildAt(i) as ViewGroup).getChildAt(1) as TextView).currentTextColor }
        // Debit rows 0 and 1 use the red colour and the credit in row 4 uses the green one.
        assertEquals(listOf(0xFFF87171.toInt(), 0xFFF87171.toInt(), 0xFF4ADE80.toInt()), listOf(0, 1, 4).map(colour))
        // The text after " ·" is cut off so only the amount and status stay. The 1006 is 1000 plus
        // the 0.6% fee of 6.
        assertEquals(listOf("1006积分（含手续费6）", "已入账"), Stub.texts(act.findViewById(R.id.reqsBox)).map { it.substringBefore(" ·") })
    }

    @Test fun emptyConfigClosesTopUpAndListsAreCapped() {
        Stub.login()
        val act = wallet()
        // There are 45 ledger entries and 10 requests, so reaching exactly 40 and 8 rows shows
        // that both lists are capped.
        val ledger = JSONArray((1..45).map { JSONObject().put("user_id", 1).put("kind", "refund").put("amount", it).put("note", "n").put("at", "") })
        val reqs = JSONArray((1..10).map { JSONObject().put("user_id", 1).put("amount", 100).put("fee", 0).put("status", "expired").put("at", "") })
        // An empty `paycfg` leaves no top-up channel configured.
        Stub.call("/__stub/db", JSONObject().put("paycfg", JSONObject()).put("ledger", ledger).put("reqs", reqs))
        // Selecting the tab again makes it reload from the rewritten stub data.
        act.select(R.id.tab_wallet)
        until { act.findViewById<ViewGroup>(R.id.ledgerBox).childCount == 40 && act.findViewById<ViewGroup>(R.id.reqsBox).childCount == 8 }
        until { act.text(R.id.tvChannel) == "自助充值暂未开通，请联系管理员线下充值" }
        assertTrue(!act.visible(R.id.boxChan))
    }

    @Test fun alipayChecksTheAmountSubmitsAndOpensThePayUrl() {
        Stub.login()
        val act = wallet()
        act.amount("99"); act.pay()
        // 99 is below the 100 minimum, and the button stays enabled after the rejection.
        assertEquals("充值金额限 100~20000 积分", ShadowToast.getTextOfLatestToast())
        assertTrue(act.findViewById<View>(R.id.btnPay).isEnabled)
        act.amount("100"); act.pay()
        // The accepted order adds a second request row next to the seeded one.
        until { Stub.title() == "已提交" && act.findViewById<ViewGroup>(R.id.reqsBox).childCount == 2 }

        // In `api` mode the channel line reports online direct pay and paying goes straight to
        // Alipay.
        Stub.call("/__stub/db", JSONObject().put("paycfg", JSONObject().put("fee", 0.6).put("mode", "api")))
        act.select(R.id.tab_wallet); until { act.text(R.id.tvChannel).contains("在线直付") }
        act.pay()
        until { ShadowToast.getTextOfLatestToast() == "已打开支付宝付款，3分钟内完成付款将自动入账" }
        val ali = shadowOf(act).nextStartedActivity
        assertEquals("com.eg.android.AlipayGphone", ali.`package`)
        // The pay link back to the stub is percent-encoded inside the Alipay app's data URI.
        assertTrue(ali.dataString!!.contains("pay%2Fali%3Fout%3D"))

        // Without Alipay the link goes to the browser.
        val app = shadowOf(RuntimeEnvironment.getApplication()); app.checkActivities(true)
        // The fake browser registers a default VIEW filter for `https`, which makes it the only
        // handler for the plain pay link.
        val browser = ComponentName("org.example.browser", "Browser")
        shadowOf(act.packageManager).apply { addActivityIfNotPresent(browser); addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") }) }
        act.pay()
        // `peek` is used because `until` may call the condition more than once before the intent
        // arrives.
        until { shadowOf(act).peekNextStartedActivity()?.dataString?.startsWith("https://www.pm-orders.example/pay/ali?out=") == true }
    }

    @Test fun wechatFallsBackToTheJumpAndIsCreditedWhenPaid() {
        Stub.login()
        val act = wallet()
        act.findViewById<View>(R.id.chWx).performClick()
        assertEquals("💚 提交充值 · 拉起微信支付", act.text(R.id.btnPay))
        act.pay()
        // The amount due is 2000 plus the 12 fee, which gives 2012.
        until { Stub.title() == "💚 微信充值 · 应付 2012积分" }
        // No WeChat SDK handle is present, so the order opens through the business jump link.
        assertEquals("weixin://dl/business/?t=" + lastOut(), shadowOf(act).nextStartedActivity.dataString)
        Stub.call("/__stub/pay", JSONObject().put("out", lastOut()))
        // Moving the main looper four seconds on lets the pending payment check run after the stub
        // marks the order paid.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        // The balance becomes 680 + 2000 = 2680, and the sheet closes itself.
        until { ShadowToast.getTextOfLatestToast() == "💚 微信支付 2000积分 已自动入账，余额已刷新" && act.text(R.id.tvBal) == "2680" }
        assertTrue(!dialog()!!.isShowing)

        // With WeChat on the phone the next order goes through its SDK, and the sheet's retry
        // sends that order again rather than the earlier jump.
        val sent = mutableListOf<String>()
        // The proxy records the prepay id of every `sendReq` and answers `true` to methods that
        // return boolean, so the fragment sees WeChat as usable.
        val wx = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, a ->
            if (m.name == "sendReq") sent += (a[0] as PayReq).prepayId; m.returnType == Boolean::class.javaPrimitiveType }
        // Replaces the private `wxApi` of the wallet fragment so the next order goes through the
        // proxy.
        WalletFragment::class.java.getDeclaredField("wxApi").run { isAccessible = true; set(act.tab(), wx) }
        act.pay()
        until { sent.size == 1 && dialog()!!.isShowing }
        (shadowOf(dialog()).view as ViewGroup).getChildAt(1).performClick()
        // The retry sends the same prepay id again, `"wx"` plus the latest order number.
        assertEquals(listOf("wx" + lastOut(), "wx" + lastOut()), sent)
    }

    @Test fun wechatNativeOrderChecksOnceAndStopsPollingWhenClosed() {
        // With `wx_on` set, the order is opened by WeChat's native pay link instead of the jump
        // link.
        Stub.call("/__stub/db", JSONObject().put("paycfg", JSONObject().put("fee", 0.6).put("wx_on", 1).put("wx_op", "wx00stubappid")))
        Stub.login()
        val act = wallet()
        act.findViewById<View>(R.id.chWx).performClick()
        act.pay()
        until { Stub.title() == "💚 微信充值 · 应付 2012积分" }
        val wx = shadowOf(act).nextStartedActivity
        assertEquals("weixin://wxpay/bizpayurl?pr=" + lastOut() to "com.tencent.mm", wx.dataString to wx.`package`)
        val options = shadowOf(dialog()).view as ViewGroup
        // The third option runs a single status check, and before payment it reports nothing found
        // yet.
        options.getChildAt(2).performClick()
        until { ShadowToast.getTextOfLatestToast().startsWith("暂未查到支付成功") }
        // The fourth option closes the sheet, and the stub only marks the order paid after that.
        options.getChildAt(3).performClick()
        Stub.call("/__stub/pay", JSONObject().put("out", lastOut()))
        // Eight seconds of looper time would let any remaining poll run, so an unchanged toast and
        // balance afterwards show that polling stopped.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS); Thread.sleep(300); until { true }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("暂未查到支付成功"))
        assertEquals("680", act.text(R.id.tvBal))
    }

    @Test fun verificationShowsTheAnswer() {
        Stub.login()
        val act = wallet()
        act.findViewById<View>(R.id.btnVerify).performClick()
        (shadowOf(dialog()).view as EditText).setText("2026121622001")
        press()
        until { Stub.title() == "核销结果" }
        // The stub has no payment under this number, so the result dialog reports it as not found.
        assertEquals("未查到支付宝订单号 2026121622001 的付款记录，请核对后重试", shadowOf(dialog()).message)
        // The answer to a check sent just before leaving the tab finds no screen and shows nothing.
        act.findViewById<View>(R.id.btnVerify).performClick()
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The check is sent, then the tab is left before pending replies are delivered.
        act.leave(); Stub.replies()
        // The title is still the input dialog's, so the late answer opened no result dialog.
        assertEquals("支付宝订单号核销", Stub.title())
    }
}
