/*
 * Publishes a new job request built from contact name, phone, site address and a description, and
 * lets speech recognition append dictated text to the description. Below the form it lists the
 * user's own published orders and the pending after-sales requests on them, which the user can
 * approve or reject. onResume calls load, which fetches /myPubs, fills pubsBox and myPubNos, and
 * only then calls loadReviews, which filters /aftersales against myPubNos. Publishing and
 * reviewing both call load again to refresh both lists. Every async callback checks _b first,
 * because onDestroyView nulls the binding and destroys the recognizer.
 */
package cn.melrilix.pm.ui.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.melrilix.pm.R
import cn.melrilix.pm.api.Api
import cn.melrilix.pm.databinding.FragmentPublishBinding
import cn.melrilix.pm.util.Ui

import org.json.JSONArray
import org.json.JSONObject

/** 发布需求+语音输入；下方展示我已发布的需求单及待审售后 */
class PublishFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading b outside that window makes
     * checkNotNull throw IllegalStateException.
     */
    private var _b: FragmentPublishBinding? = null
    private val b get() = checkNotNull(_b)
    private var rec: SpeechRecognizer? = null
    /**
     * Replaced on each successful load, so loadReviews must run after load has filled it.
     */
    private var myPubNos = arrayListOf<String>()   // 我发布的需求单号(判定售后归属)

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _b = FragmentPublishBinding.inflate(i, c, false)
        b.btnPublish.setOnClickListener { submit() }
        b.btnVoice.setOnClickListener { startVoice() }
        return b.root
    }

    override fun onResume() { super.onResume(); load() }
    /**
     * Destroying the recognizer here stops later recognition callbacks from reaching a dead view;
     * any exception from destroy is ignored.
     */
    override fun onDestroyView() { super.onDestroyView(); try { rec?.destroy() } catch (_: Exception) {}; rec = null; _b = null }

    private fun load() = Api.get("/myPubs") { r ->
        if (_b == null) return@get
        b.pubsBox.removeAllViews()
        // On a 401 the box stays empty with no message; any other failure shows the server message
        // as a grey line.
        if (!Api.ok(r)) { if (r.status == 401) return@get; b.pubsBox.addView(subEmpty(r.msg)); return@get }
        val a = Api.arr(r) ?: JSONArray()
        // For example, if the server returns orders A1 and A2, myPubNos becomes [A1, A2], and an
        // after-sales entry for B9 is later hidden.
        myPubNos = ArrayList<String>().apply { for (i in 0 until a.length()) add(a.getJSONObject(i).optString("order_no")) }
        if (a.length() == 0) { b.pubsBox.addView(subEmpty("还没有发布过需求单")); return@get }
        for (i in 0 until a.length()) {
            val o = a.getJSONObject(i)
            val v = layoutInflater.inflate(R.layout.item_order, b.pubsBox, false)
            v.findViewById<TextView>(R.id.tvTitle).text = o.optString("title")
            v.findViewById<TextView>(R.id.tvAmount).text = "已得 ${Ui.money(o.optDouble("due"))}积分"
            val chips = v.findViewById<LinearLayout>(R.id.chips)
            chips.addView(Ui.chip(o.optString("order_no")))
            // Status "claimed" gives a grey "已抢完" chip; any other value, including a missing one,
            // gives a green "抢单中" chip.
            chips.addView(Ui.chip(if (o.optString("status")=="claimed") "已抢完" else "抢单中",
                if (o.optString("status")=="claimed") "#8B93B8" else "#4ADE80"))
            v.findViewById<TextView>(R.id.tvDesc).text =
                "总额 ${Ui.money(o.optDouble("amount"))}积分 · 已被抢 ${Ui.money(o.optDouble("paid"))}积分 · 已抢 ${o.optInt("grab_n")} 次"
            // The published list only displays data, so the row's action button is hidden.
            v.findViewById<android.view.View>(R.id.btnAct).visibility = android.view.View.GONE
            v.findViewById<TextView>(R.id.tvFoot).text = Ui.fmtTime(o.optString("created_at"))
            b.pubsBox.addView(v)
        }
        // Reached only after a successful, non-empty list, so the ownership check always sees a
        // filled myPubNos.
        loadReviews()  // 拉到发布列表后再拉售后（判定归属）
    }
    private fun subEmpty(t: String) = TextView(requireContext()).apply { text = t; setTextColor(0xFF8B93B8.toInt()); setPadding(0,20,0,20) }

    private fun loadReviews() {   // 待我审核的售后
        if (_b == null) return
        Api.get("/aftersales") { r ->
            if (_b == null) return@get
            b.revBox.removeAllViews()
            // The section title stays hidden until at least one row passes both filters.
            b.tvRevTtl.visibility = android.view.View.GONE
            if (!Api.ok(r)) return@get
            val a = Api.arr(r) ?: JSONArray()
            var cnt = 0
            for (i in 0 until a.length()) {
                val o = a.getJSONObject(i)
                if (o.optString("status") != "pending") continue
                // Only entries that are still pending and whose order_no is in myPubNos reach the
                // review list.
                if (!isMyPub(o.optString("order_no"))) continue   // 只展示我发布单的售后
                cnt++
                val v = layoutInflater.inflate(R.layout.item_order, b.revBox, false)
                v.findViewById<TextView>(R.id.tvTitle).text = o.optString("order_no")
                v.findViewById<TextView>(R.id.tvAmount).text = "应退 ${Ui.money(o.optDouble("amount"))}积分"
                v.findViewById<TextView>(R.id.tvDesc).text = "售后原因：${o.optString("reason")}"
                v.findViewById<LinearLayout>(R.id.chips).removeAllViews()
                v.findViewById<TextView>(R.id.tvFoot).text = Ui.fmtTime(o.optString("at"))
                v.findViewById<android.view.View>(R.id.btnAct).visibility = android.view.View.GONE
                val act = v.findViewById<LinearLayout>(R.id.actBox)
                val bOk = Button(requireContext()).apply { text = "通过"; textSize = 12f }
                val bNo = Button(requireContext()).apply { text = "驳回"; textSize = 12f }
                // Each button captures its own row's JSONObject, so review gets the id of the row
                // that was clicked.
                bOk.setOnClickListener { review(o, true, "") }
                bNo.setOnClickListener {
                    // A fresh EditText is built on every click; its text is sent as the note
                    // exactly as typed.
                    val edt = EditText(requireContext()).apply { hint = "请填写驳回理由" }
                    AlertDialog.Builder(requireContext()).setTitle("驳回").setView(edt)
                        .setPositiveButton("提交") { _, _ -> review(o, false, edt.text.toString()) }
                        .setNegativeButton("取消", null).show()
                }
                act.addView(bOk); act.addView(bNo); b.revBox.addView(v)
            }
            if (cnt > 0) b.tvRevTtl.visibility = android.view.View.VISIBLE
        }
    }
    private fun isMyPub(no: String) = myPubNos.contains(no)
    private fun review(x: JSONObject, pass: Boolean, note: String) {
        val p = JSONObject().put("pass", pass).put("note", note)
        // optInt yields 0 when the entry has no id, and that 0 goes into the path.
        Api.post("/aftersales/${x.optInt("id")}/review", p) { r ->
            if (_b == null || r.status == 401) return@post
            // Reloading both lists removes the reviewed entry once the server no longer reports it
            // as pending.
            Ui.toast(requireContext(), r.msg); load()
        }
    }

    private fun submit() {
        // All four fields are trimmed before validation, so input made only of spaces counts as
        // empty.
        val p = JSONObject().put("contact", b.etContact.text.toString().trim())
            .put("phone", b.etPhone.text.toString().trim())
            .put("address", b.etAddr.text.toString().trim())
            .put("need", b.etNeed.text.toString().trim())
        if (p.getString("contact").isEmpty()) { Ui.toast(requireContext(), "请填写业主姓名"); return }
        // The phone must be 1 followed by exactly ten digits, so an 11-digit number starting with
        // 2, or any 10-digit number, is rejected.
        if (!p.getString("phone").matches(Regex("^1\\d{10}\$"))) { Ui.toast(requireContext(), "请填写业主正确的11位手机号"); return }
        if (p.getString("address").isEmpty()) { Ui.toast(requireContext(), "请填写工地地址"); return }
        // Length counts characters after trimming, so a three-character description is rejected
        // and a five-character one passes.
        if (p.getString("need").length < 5) { Ui.toast(requireContext(), "需求描述至少5个字"); return }
        // Disabled while the request is in flight so repeated taps cannot send duplicate posts; it
        // is re-enabled before any status check.
        b.btnPublish.isEnabled = false
        Api.post("/publish", p) { r ->
            if (_b == null) return@post
            b.btnPublish.isEnabled = true
            if (r.status == 401) return@post
            if (!Api.ok(r)) { Ui.toast(requireContext(), r.msg); return@post }
            // The fields are cleared only on success, so a failed submit keeps what the user
            // typed.
            b.etContact.setText(""); b.etPhone.setText(""); b.etAddr.setText(""); b.etNeed.setText("")
            AlertDialog.Builder(requireContext()).setTitle("发布成功").setMessage(r.msg)
                .setPositiveButton("知道了", null).show()
            load()
        }
    }

    /* ---------- 语音输入（系统语音识别，结果追加到"需求描述"文本框） ---------- */
    private fun startVoice() {
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 21 is matched in onRequestPermissionsResult, which starts listening if
            // the permission is granted.
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 21)
            return
        }
        doListen()
    }
    override fun onRequestPermissionsResult(code: Int, perms: Array<String>, granted: IntArray) {
        // Any other request code, an empty result, or a denial all show the microphone toast.
        if (code == 21 && granted.isNotEmpty() && granted[0] == PackageManager.PERMISSION_GRANTED) doListen()
        else Ui.toast(requireContext(), "需要麦克风权限才能语音输入")
    }
    private fun doListen() {
        if (!android.speech.SpeechRecognizer.isRecognitionAvailable(requireContext())) {
            Ui.toast(requireContext(), "本机无系统语音识别服务，可点键盘上的🎤说话转字"); return
        }
        try {
            // The previous recognizer is destroyed first, so only one instance listens at a time.
            rec?.destroy()
            val recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(requireContext())
            recognizer.setRecognitionListener(object : android.speech.RecognitionListener {
                // The red dot marks active listening; onError and onResults set the button back to
                // the microphone.
                override fun onReadyForSpeech(p: Bundle?) { if (_b != null) b.btnVoice.text = "🔴" }
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onPartialResults(partial: Bundle?) {}
                override fun onEvent(eventType: Int, params: Bundle?) {}
                override fun onError(error: Int) { if (_b != null) b.btnVoice.text = "🎤";
                    Ui.toast(requireContext(), "语音识别中断（错误$error），可重试或用键盘🎤") }
                override fun onResults(results: Bundle?) {
                    if (_b != null) b.btnVoice.text = "🎤"
                    val txt = results?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)
                    if (!txt.isNullOrEmpty()) {
                        val old = b.etNeed.text.toString()
                        // Only the top candidate is used. For example, old text "换水龙头" and result
                        // "厨房漏水" become "换水龙头 厨房漏水".
                        b.etNeed.setText(if (old.isEmpty()) txt[0] else "$old ${txt[0]}")
                        // Moves the cursor to the end so further typing continues after the
                        // dictated text.
                        b.etNeed.setSelection(b.etNeed.text.length)
                    }
                }
            })
            val i = Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
                // With partial results off, only onResults changes the description.
                putExtra(android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS, false)
            }
            recognizer.startListening(i)
            // Kept so that the next doListen call and onDestroyView can destroy it.
            rec = recognizer
            Ui.toast(requireContext(), "请说出需求内容…")
        } catch (e: Exception) {
            Ui.toast(requireContext(), "本机暂不支持系统语音识别，请用键盘🎤输入")
        }
    }
}
