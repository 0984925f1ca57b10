/*
 * Shows the user's claimed orders in a pull-to-refresh list, fetched from "/mine" on every resume
 * and after each successful after-sale submission. load() refills the shared rows list and
 * notifies the inner Adapter, which binds each JSON object into chips, contact rows with dial and
 * navigation actions, and an action box. The binding is nulled in onDestroyView, so every network
 * callback checks _b before touching views. Each row either offers an after-sale request dialog or
 * shows that request's state, and always adds a button that opens SketchActivity for the order.
 */
package cn.melrilix.pm.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.melrilix.pm.R
import cn.melrilix.pm.api.Api
import cn.melrilix.pm.databinding.FragmentMyordersBinding
import cn.melrilix.pm.ui.SketchActivity
import cn.melrilix.pm.util.Ui
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

/** "我的订单"：已领取的订单，含联系方式、售后申请与画图测量入口 */
class MyOrdersFragment : Fragment() {
    private var _b: FragmentMyordersBinding? = null
    /**
     * Throws once onDestroyView has run, which is why asynchronous callbacks test _b first.
     */
    private val b get() = _b!!
    /**
     * Sole data source of the adapter; only the load() callback replaces its contents.
     */
    private val rows = ArrayList<JSONObject>()
    private lateinit var adapter: Adapter

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View { _b = FragmentMyordersBinding.inflate(i, c, false)
        adapter = Adapter(); b.recycler.layoutManager = LinearLayoutManager(requireContext()); b.recycler.adapter = adapter
        // The spinner is cleared after a fixed 600 ms, not when the request finishes; the _b?.
        // chain skips this if the view is already destroyed.
        b.srl.setColorSchemeColors(0xFF7C8CFF.toInt()); b.srl.setOnRefreshListener { load(); handler.postDelayed({ _b?.srl?.isRefreshing = false }, 600) }
        return b.root
    }
    override fun onResume() { super.onResume(); load() }
    override fun onDestroyView() { super.onDestroyView(); _b = null }
    /**
     * Created with the fragment itself, so it exists before the refresh listener can use it.
     */
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())

    fun load() { Api.get("/mine") { r ->
        if (_b == null || r.status==401) return@get
        if (!Api.ok(r)) { Ui.toast(requireContext(), r.msg); return@get }
        // A missing or null array becomes empty, so the empty-state text is shown.
        rows.clear(); val a = Api.arr(r) ?: JSONArray(); for (i in 0 until a.length()) rows.add(a.getJSONObject(i))
        adapter.notifyDataSetChanged(); b.tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    } }
    /** 售后申请：用户填写原因（至少5个字）后提交 */
    private fun openAfterSale(o: JSONObject) {
        val inp = EditText(requireContext()).apply { hint = "请填写售后原因（至少5个字），如：业主取消、无法联系、现场与描述不符…" }
        AlertDialog.Builder(requireContext()).setTitle("售后申请 · ${o.optString("order_no")}")
            .setMessage("本单我已扣 ${Ui.money(o.optDouble("my_paid"))}积分；审核通过后自动退回余额，订单标记抢购完毕。")
            .setView(inp).setPositiveButton("提交") { _, _ ->
                val t = inp.text.toString().trim(); if (t.length < 5) { Ui.toast(requireContext(), "售后原因至少5个字"); return@setPositiveButton }
                // On success the list reloads, and the row then carries an asale object that
                // replaces the request button with its status.
                Api.post("/orders/${o.optInt("id")}/aftersale", JSONObject().put("reason", t)) { r -> if (_b == null) return@post; Ui.toast(requireContext(), r.msg); if (Api.ok(r)) load() }
            }.setNegativeButton("取消", null).show()
    }

    inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(v: View): RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tvTitle); val amount: TextView = v.findViewById(R.id.tvAmount); val chips: LinearLayout = v.findViewById(R.id.chips)
            val desc: TextView = v.findViewById(R.id.tvDesc); val kv: LinearLayout = v.findViewById(R.id.kvBox); val foot: TextView = v.findViewById(R.id.tvFoot); val act: View = v.findViewById(R.id.btnAct); val actBox: LinearLayout = v.findViewById(R.id.actBox)
        }
        override fun onCreateViewHolder(p: ViewGroup, t: Int) = VH(LayoutInflater.from(p.context).inflate(R.layout.item_order, p, false))
        override fun getItemCount() = rows.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            // Holders are recycled, so every container is emptied before it is refilled.
            val o = rows[pos]; h.title.text = o.optString("title"); h.amount.text = "我扣 ${Ui.money(o.optDouble("my_paid"))}积分"; h.chips.removeAllViews()
            h.chips.addView(Ui.chip(o.optString("order_no")))
            // Any status other than "claimed", including an empty one, shows the green 抢单中 chip.
            val claimed = o.optString("status")=="claimed"; h.chips.addView(Ui.chip(if (claimed) "抢购完毕" else "抢单中", if (claimed) "#8B93B8" else "#4ADE80"))
            if (o.optBoolean("pub")) h.chips.addView(Ui.chip("📣 用户发布","#FBBF24"))
            val a = o.optJSONObject("asale")                       // 售后状态
            // An unmapped status is shown raw; for example "closed" becomes "🛠 closed".
            if (a != null) h.chips.addView(Ui.chip("🛠 "+(mapOf("pending" to "售后审核中","approved" to "售后已退款","rejected" to "售后被驳回")[a.optString("status")] ?: a.optString("status")),"#FBBF24"))
            // Reset to 3 on every bind so a recycled holder does not stay expanded.
            h.desc.text = o.optString("desc"); h.desc.maxLines = 3; h.desc.setOnClickListener { h.desc.maxLines = if (h.desc.maxLines==3) 100 else 3 } // 点击描述 展开/收起
            // 联系人、电话(拨号)、工地地址(导航)、量房时间
            h.kv.removeAllViews()
            val contact = o.optString("contact"); if (contact.isNotEmpty()) h.kv.addView(Ui.row("联 系 人：", contact))
            val ph = o.optString("phone"); if (ph.isNotEmpty()) h.kv.addView(Ui.row("电　　话：", ph, " 📞 拨号") { Ui.dial(requireContext(), ph) })
            val addr = o.optString("address"); if (addr.isNotEmpty()) h.kv.addView(Ui.row("工地地址：", addr, " 🧭 导航") { Ui.navPicker(requireContext(), addr) })
            // This row is always added, with 待定 when the formatted time is empty.
            val mt = Ui.fmtTime(o.optString("measure_at")); h.kv.addView(Ui.row("量房时间：", mt.ifEmpty { "待定" }))
            h.foot.text = Ui.fmtTime(o.optString("at"))
            // 已申请售后→显示状态; 未申请→申请售后按钮
            h.actBox.removeAllViews()
            // Both branches set visibility, because a recycled holder may keep the other branch's
            // state.
            if (a != null) { h.act.visibility = View.GONE
                val st = a.optString("status")
                val txt = when (st) {
                    "approved" -> "已退 ${Ui.money(a.optDouble("refund"))}积分"+(if (a.optString("note").isNotEmpty()) " · ${a.optString("note")}" else "")
                    "rejected" -> "驳回："+(a.optString("note").ifEmpty{"无备注"}); else -> "售后审核中…" }
                h.actBox.addView(TextView(h.itemView.context).apply { text = txt; setTextColor(0xFF8B93B8.toInt()); textSize = 12f })
            } else { h.act.visibility = View.VISIBLE; (h.act as TextView).text = "🛠 申请售后"
                h.act.setOnClickListener { openAfterSale(o) } }
            // 画图测量: 打开画布, 传入本单 id
            fun dp(x:Int)=(x*resources.displayMetrics.density).toInt()
            h.actBox.addView(TextView(h.itemView.context).apply { text="📐 画图测量"; setTextColor(0xFFC4B5FD.toInt()); textSize=13f; gravity=android.view.Gravity.CENTER
                background=android.graphics.drawable.GradientDrawable().apply{setColor(0xFF2D1B4E.toInt()); cornerRadius=dp(18).toFloat(); setStroke(dp(1),0xFF6B46C1.toInt())}
                setPadding(dp(12),dp(7),dp(12),dp(7))
                layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply{topMargin=dp(6)}
                // The id is passed as an Int extra named "order"; a missing id becomes 0 through
                // optInt.
                setOnClickListener{ startActivity(Intent(requireContext(), SketchActivity::class.java).putExtra("order", o.optInt("id"))) } })
        }
    }
}
