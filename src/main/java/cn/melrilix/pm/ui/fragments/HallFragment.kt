/*
 * Shows a rotating one-line ticker, the user's points balance and a list of orders, and lets a
 * signed-in user claim a share of an order or redeem a code. load picks endpoints by whether Prefs
 * holds a token: without one it fetches the public ticker and public order pool and tags each
 * order read-only; with one it fetches the profile, ticker and the user's orders. Responses fill
 * the shared orders list and tickerArr, which the Adapter and tickerRunner read on the main-thread
 * handler. Callbacks check _binding so they stop once the view is gone, and a 401 on a signed-in
 * call clears Prefs and restarts at LoginActivity.
 */
package cn.melrilix.pm.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.melrilix.pm.api.Api
import cn.melrilix.pm.databinding.FragmentHallBinding
import cn.melrilix.pm.ui.LoginActivity
import cn.melrilix.pm.util.Prefs
import cn.melrilix.pm.util.Ui
import org.json.JSONArray
import org.json.JSONObject

/** 大厅：流水条 + 余额 + 订单列表，点"抢单"弹出三档选择 */
class HallFragment : Fragment() {
    private var _binding: FragmentHallBinding? = null
    /**
     * Throws unless called between onCreateView and onDestroyView; async callbacks test _binding
     * first for that reason.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: Adapter
    /**
     * Cleared and refilled in place by load, so the adapter keeps reading the same list instance.
     */
    private val orders = ArrayList<JSONObject>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Replaced wholesale by every /ticker response; tickIdx is not reset when that happens.
     */
    private var tickerArr: JSONArray? = null
    private var tickIdx = 0

    private val tickerRunner = object : Runnable {
        override fun run() {
            tickerArr?.let {
                if (it.length() > 0) {
                    // Index advances before display, so the first tick shows entry 1 and entry 0
                    // appears only after wrapping; with length 3 and tickIdx 2 the next value is
                    // 0, and the modulo also pulls a stale index back into range after a shorter
                    // array arrives.
                    tickIdx = (tickIdx + 1) % it.length()
                    // The catch swallows both a missing "txt" entry and the exception thrown by
                    // binding once the view is gone.
                    try { binding.tvTicker.text = it.getJSONObject(tickIdx).getString("txt") } catch (_: Exception) {}
                }
            }
            // Reposts itself even when there is no ticker data, so the loop runs until onPause
            // removes it.
            handler.postDelayed(this, 4000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _binding = FragmentHallBinding.inflate(inflater, c, false)
        adapter = Adapter()
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = adapter
        binding.srl.setColorSchemeColors(0xFF7C8CFF.toInt())
        // The spinner is hidden after a fixed 800 ms rather than when the requests finish, and the
        // safe call covers a view destroyed in the meantime.
        binding.srl.setOnRefreshListener { load(); handler.postDelayed({ _binding?.srl?.isRefreshing = false }, 800) }
        binding.btnRefresh.setOnClickListener { load() }
        binding.btnRedeem.setOnClickListener { openRedeem() }
        // A marquee TextView only scrolls while it is selected.
        binding.tvTicker.isSelected = true
        return binding.root
    }

    /**
     * Every resume reloads data and restarts the ticker, with the first change four seconds later;
     * onPause removes the pending runner so resume/pause cycles do not stack loops.
     */
    override fun onResume() { super.onResume(); load(); handler.postDelayed(tickerRunner, 4000) }
    override fun onPause() { super.onPause(); handler.removeCallbacks(tickerRunner) }
    /**
     * Nulling the binding is what every response callback tests before touching views.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    fun load() {
        if (_binding == null) return
        if (Prefs.token().isEmpty()) {
            // 未登录：拉公开流水 tickers（/ticker）+ 公开订单池（/ordersPub），各自写到各自的控件
            binding.tvBal.text = "登录后可抢单"; binding.btnRedeem.visibility = View.GONE
            // Only the array is kept, with no status check; if Api.arr gives null, tickerArr
            // becomes null and the runner shows nothing new.
            Api.get("/ticker", false) { r -> if (_binding == null) return@get; tickerArr = Api.arr(r) }
            Api.get("/ordersPub", false) { r ->
                if (_binding == null) return@get
                // requireContext is safe here because _binding was just checked, meaning the view
                // is still attached.
                if (!Api.ok(r)) { Ui.toast(requireContext(), r.msg); return@get }
                orders.clear()
                val arr = Api.arr(r) ?: JSONArray()
                // Each entry is re-parsed into a new object before the "ro" flag is added. That
                // flag sends the row down the read-only branch of onBindViewHolder; the server's own
                // "pub" marks a user-published order.
                for (i in 0 until arr.length()) orders.add(JSONObject(arr.getJSONObject(i).toString()).put("ro", true))
                // A full reset is used because the list contents are replaced wholesale.
                adapter.notifyDataSetChanged()
                binding.tvEmpty.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
            }
            return
        }
        // Re-shown because the signed-out branch may have hidden it on an earlier load.
        binding.btnRedeem.visibility = View.VISIBLE
        // The profile is saved to Prefs even when the view is gone; only the balance text depends
        // on _binding, and a 401 sends the user to login.
        Api.get("/me") { r -> if (Api.ok(r)) { val d = Api.data(r)!!; Prefs.setMe(d.toString()); if (_binding != null) binding.tvBal.text = "${Ui.money(d.optDouble("balance"))}积分" } else if (r.status == 401) toLogin() }
        // This callback only assigns the field, so it needs no view check.
        Api.get("/ticker", false) { r -> tickerArr = Api.arr(r) }
        Api.get("/orders") { r ->
            if (_binding == null) return@get
            // The 401 check runs before the generic error toast, so an expired session leads to
            // login instead of a message.
            if (r.status == 401) { toLogin(); return@get }
            if (!Api.ok(r)) { Ui.toast(requireContext(), r.msg); return@get }
            orders.clear()
            val arr = Api.arr(r) ?: JSONArray()
            // Server objects are kept as-is, with no "ro" flag, so rows take the signed-in branch
            // of onBindViewHolder.
            for (i in 0 until arr.length()) orders.add(arr.getJSONObject(i))
            adapter.notifyDataSetChanged()
            binding.tvEmpty.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Returns quietly when detached; clearing Prefs makes the next load take the signed-out path,
     * and the flags start a new task with the back stack cleared.
     */
    fun toLogin() { val ctx = context ?: return; Prefs.clear(); startActivity(Intent(ctx, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)) }

    /** 抢单：弹 AlertDialog 选 1/2/3 派 */
    private fun openClaim(o: JSONObject) {
        val amount = o.optDouble("amount"); val remain = o.optDouble("remain_amt")
        // Charge per mode is the amount divided by f, rounded to two decimals, capped at what
        // remains; amount 100 with remain 40 gives pay(1)=40 and pay(3)=round(3333.33)/100=33.33.
        fun pay(f: Int) = kotlin.math.min(Math.round((amount / f) * 100) / 100.0, remain)
        // Label order matters: index idx is sent as mode idx+1, the same divisor used for that
        // label's price.
        val labels = arrayOf(
            "1派1 · 扣该笔订单全部积分　${Ui.money(pay(1))}积分",
            "1派2 · 扣订单积分的50%　${Ui.money(pay(2))}积分",
            "1派3 · 扣订单积分的33.333%　${Ui.money(pay(3))}积分"
        )
        // 用一个自定义内容视图：3 个大按钮 + 取消。
        val dp = resources.displayMetrics.density
        val container = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL
            setPadding((20 * dp).toInt(), (4 * dp).toInt(), (20 * dp).toInt(), (10 * dp).toInt()) }

        // The dialog is created before the buttons so their listeners can dismiss it; the
        // container is attached only after all three are added.
        val dlg = AlertDialog.Builder(requireContext())
            .setTitle(o.optString("title"))
            .setMessage("总额 ${Ui.money(amount)}积分 · 本单剩余 ${Ui.money(remain)}积分\n扣款规则：一派一扣该笔订单全部积分；一派二扣订单积分的50%；一派三扣订单积分的33.333%。每笔订单不限抢购份数，该笔订单总积分抢完为止（末份只扣剩余）。")
            .setNegativeButton("取消", null)
            .create()
        labels.forEachIndexed { idx, text ->
            val b = TextView(requireContext()).apply {
                this.text = text; textSize = 15f
                setTextColor(0xFFDBE2FF.toInt())
                setPadding((12 * dp).toInt(), (14 * dp).toInt(), (12 * dp).toInt(), (14 * dp).toInt())
                setBackgroundResource(cn.melrilix.pm.R.drawable.bg_card)
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).also { it.topMargin = (10 * dp).toInt() }
                setOnClickListener {
                    dlg.dismiss()
                    val mode = idx + 1
                    Api.post("/orders/${o.optInt("id")}/claim", JSONObject().put("mode", mode)) { r ->
                        if (r.status == 401) { toLogin(); return@post }
                        if (_binding == null) return@post
                        AlertDialog.Builder(requireContext())
                            .setTitle(if (Api.ok(r)) "抢单结果" else "未能抢单")
                            .setMessage(r.msg).setPositiveButton("知道了", null).show()
                        if (Api.ok(r)) {
                            // Shows the returned balance right away without Ui.money; the reload's
                            // /me response then overwrites it with the formatted value.
                            Api.data(r)?.opt("balance")?.let { binding.tvBal.text = "${it}积分" }
                            load()
                        }
                    }
                }
            }
            container.addView(b)
        }
        dlg.setView(container)
        dlg.show()
    }

    /** 兑换激活码 */
    private fun openRedeem() {
        // The input is posted exactly as typed, with no case change or trimming on this side.
        val input = EditText(requireContext()).apply { hint = "请输入兑换码（不区分大小写）" }
        AlertDialog.Builder(requireContext()).setTitle("🎟 兑换激活码").setView(input)
            .setPositiveButton("兑换") { _, _ ->
                Api.post("/redeem", JSONObject().put("code", input.text.toString())) { r ->
                    if (r.status == 401) { toLogin(); return@post }
                    if (_binding == null) return@post
                    AlertDialog.Builder(requireContext())
                        .setTitle(if (Api.ok(r)) "兑换结果" else "兑换失败")
                        .setMessage(r.msg).setPositiveButton("知道了", null).show()
                    // Reload only on success so balance and orders reflect the redeemed code.
                    if (Api.ok(r)) load()
                }
            }.setNegativeButton("取消", null).show()
    }

    /**
     * Inner class so rows can read the fragment's orders list and call openClaim and
     * startActivity.
     */
    inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(cn.melrilix.pm.R.id.tvTitle)
            val amount: TextView = v.findViewById(cn.melrilix.pm.R.id.tvAmount)
            val chips: LinearLayout = v.findViewById(cn.melrilix.pm.R.id.chips)
            val desc: TextView = v.findViewById(cn.melrilix.pm.R.id.tvDesc)
            val foot: TextView = v.findViewById(cn.melrilix.pm.R.id.tvFoot)
            val act: View = v.findViewById(cn.melrilix.pm.R.id.btnAct)
        }
        override fun onCreateViewHolder(p: ViewGroup, t: Int) = VH(
            LayoutInflater.from(p.context).inflate(cn.melrilix.pm.R.layout.item_order, p, false))
        override fun getItemCount() = orders.size
        /**
         * Two layouts share one holder: rows tagged "ro" get the signed-out read-only view, all
         * others the claimable view.
         */
        override fun onBindViewHolder(h: VH, pos: Int) {
            val o = orders[pos]
            h.title.text = o.optString("title"); h.amount.text = "${Ui.money(o.optDouble("amount"))}积分"
            // Holders are recycled, so chips from the previous order must be removed or they would
            // accumulate.
            h.chips.removeAllViews()
            h.chips.addView(Ui.chip(o.optString("order_no")))
            h.chips.addView(Ui.chip(if (o.optString("ord_type") == "measure") "量房单" else "有效单"))
            if (o.optBoolean("ro")) {
                // 公开订单：未登录只读
                val isOver = o.optString("status") == "claimed"
                h.chips.addView(Ui.chip(if (isOver) "已抢完" else "开放中", if (isOver) "#8B93B8" else "#4ADE80"))
                if (o.optString("address_short").isNotEmpty()) h.chips.addView(Ui.chip("📍" + o.optString("address_short")))
                h.desc.text = o.optString("desc"); h.desc.maxLines = 3
                // Tapping toggles between 3 and 100 lines; the listener is reassigned on every
                // bind so it always targets this holder.
                h.desc.setOnClickListener { h.desc.maxLines = if (h.desc.maxLines == 3) 100 else 3 }
                val mAt = Ui.fmtTime(Ui.s(o, "measure_at"))
                h.foot.text = if (mAt.isNotEmpty()) "量房：$mAt · 登录后可抢" else "登录后可查看联系方式并抢单"
                // Both branches set visibility explicitly because a recycled holder may carry the
                // other state.
                if (isOver) h.act.visibility = View.GONE else {
                    h.act.visibility = View.VISIBLE
                    (h.act as TextView).text = "🔒 登录抢单"
                    // A plain start, unlike toLogin, so the back stack and Prefs stay intact.
                    h.act.setOnClickListener { startActivity(Intent(requireContext(), LoginActivity::class.java)) }
                }
                // Ends here so none of the signed-in chips or the claim button are added.
                return
            }
            if (o.optBoolean("pub")) h.chips.addView(Ui.chip("📣 用户发布", "#FBBF24"))
            if (o.optString("address_short").isNotEmpty()) h.chips.addView(Ui.chip("📍" + o.optString("address_short")))
            if (o.optBoolean("mine")) h.chips.addView(Ui.chip("我已扣 ${Ui.money(o.optDouble("my_paid"))}积分", "#4ADE80"))
            // "full" alone decides between the sold-out chip and the remaining/price chips, and
            // whether the claim button shows.
            val full = o.optBoolean("full")
            if (full) h.chips.addView(Ui.chip("抢购完毕", "#8B93B8"))
            else {
                h.chips.addView(Ui.chip("剩余 ${Ui.money(o.optDouble("remain_amt"))}积分 · 还可 ${o.optInt("remain")} 份", "#4ADE80"))
                h.chips.addView(Ui.chip("每份 ${Ui.money(o.optDouble("next_fee"))}积分"))
            }
            h.desc.text = o.optString("desc"); h.desc.maxLines = 3
            h.desc.setOnClickListener { h.desc.maxLines = if (h.desc.maxLines == 3) 100 else 3 }
            val mAt = Ui.fmtTime(o.optString("measure_at"))
            // With grab_n 2 and an empty formatted time the footer reads "已抢 2 次"; a time appends
            // " · " and the time.
            h.foot.text = "已抢 ${o.optInt("grab_n")} 次" + if (mAt.isNotEmpty()) " · $mAt" else ""
            if (full) h.act.visibility = View.GONE
            else { h.act.visibility = View.VISIBLE; (h.act as TextView).text = "抢 单"
                // The listener captures this row's order object, so the dialog uses the data
                // current at bind time.
                h.act.setOnClickListener { openClaim(o) } }
        }
    }
}
