/*
 * Shows the public landing page before login: three unauthenticated requests fill an intro text, a
 * rotating ticker and a list of public order cards, and two buttons lead to login or registration.
 * The ticker array arrives from one request and is read by a self-reposting timer. That timer runs
 * only between onResume and onPause.
 */
package cn.melrilix.pm.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.melrilix.pm.R
import cn.melrilix.pm.api.Api
import cn.melrilix.pm.databinding.ActivityPublicBinding
import cn.melrilix.pm.util.Ui
import org.json.JSONArray
import org.json.JSONObject

/** Pre-login landing page. */
class PublicActivity : AppCompatActivity() {

    private lateinit var b: ActivityPublicBinding
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stays null until the ticker request returns, so until then the timer changes nothing and
     * only reschedules itself.
     */
    private var tickArr: JSONArray? = null
    private var tick = 0
    private val timer = object : Runnable {
        override fun run() {
            // Advances modulo the array length, so with 3 items tick goes 0, 1, 2, 0; the first
            // text shown is index 1. A malformed entry is skipped silently, and the repost below
            // still runs.
            tickArr?.let { a -> if (a.length() > 0) { tick = (tick + 1) % a.length()
                try { b.tvTicker.text = a.getJSONObject(tick).getString("txt") } catch (_: Exception) {} } }
            // Reposting itself keeps the loop going until onPause removes it.
            handler.postDelayed(this, 3200)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPublicBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.tvTicker.isSelected = true

        b.btnLogin.setOnClickListener {
            val login = Intent(this, LoginActivity::class.java)
            login.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Calling finish drops this page, so leaving login by Back does not return here.
            startActivity(login); finish()
        }
        b.btnReg.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }

        load()
    }

    private fun load() {
        Api.get("/home", false) { r ->
            Api.data(r)?.let { d ->
                if (d.optString("intro").isNotEmpty()) b.tvIntro.text = d.getString("intro")
            }
        }
        Api.get("/ticker", false) { r -> tickArr = Api.arr(r) }
        Api.get("/ordersPub", false) { r ->
            val arr = Api.arr(r) ?: JSONArray()
            b.pubList.removeAllViews()
            // A missing or invalid array counts as empty and shows the empty hint.
            b.tvEmpty.visibility = if (arr.length() == 0) View.VISIBLE else View.GONE
            // Caps the list at 12 cards, so 20 orders show only the first 12.
            for (i in 0 until minOf(arr.length(), 12)) {
                val o: JSONObject = arr.getJSONObject(i)
                val card = layoutInflater.inflate(R.layout.item_order, b.pubList, false)
                card.findViewById<TextView>(R.id.tvTitle).text = o.optString("title")
                card.findViewById<TextView>(R.id.tvAmount).text = Ui.money(o.optDouble("amount")) + "积分"
                val ch = card.findViewById<android.widget.LinearLayout>(R.id.chips)
                ch.addView(Ui.chip(o.optString("order_no")))
                ch.addView(Ui.chip(if (o.optString("ord_type") == "measure") "量房单" else "有效单"))
                // Only status "claimed" gets the grey chip; any other status is shown as claimable
                // in green.
                ch.addView(Ui.chip(
                    if (o.optString("status") == "claimed") "已抢完" else "可抢",
                    if (o.optString("status") == "claimed") "#8B93B8" else "#4ADE80"))
                card.findViewById<TextView>(R.id.tvDesc).text = o.optString("desc")
                card.findViewById<View>(R.id.btnAct).visibility = View.GONE   // view-only public
                card.findViewById<TextView>(R.id.tvFoot).text = Ui.fmtTime(Ui.s(o, "measure_at"))
                b.pubList.addView(card)
            }
        }
    }

    /**
     * Pairs with onPause so only one timer chain runs; the first change comes 3200 ms after
     * resume.
     */
    override fun onResume() { super.onResume(); handler.postDelayed(timer, 3200) }
    override fun onPause() { super.onPause(); handler.removeCallbacks(timer) }
}
