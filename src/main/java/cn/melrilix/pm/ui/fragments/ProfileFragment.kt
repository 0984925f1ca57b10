/*
 * Shows the signed-in user's profile screen. On each resume it first draws the profile JSON cached
 * in Prefs, then requests "/me"; on a good reply it saves the fresh JSON back to Prefs and draws
 * again. render clears and rebuilds the rows container on every call, so the two draws never stack
 * rows. Logout stops the new-order service, clears Prefs and opens the login screen in a fresh
 * task.
 */
package cn.melrilix.pm.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import cn.melrilix.pm.api.Api
import cn.melrilix.pm.databinding.FragmentProfileBinding
import cn.melrilix.pm.notify.NewOrderService
import cn.melrilix.pm.ui.LoginActivity
import cn.melrilix.pm.update.UpdateManager
import cn.melrilix.pm.util.Prefs
import cn.melrilix.pm.util.Ui
import org.json.JSONObject

class ProfileFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * async callbacks test _binding instead.
     */
    private var _binding: FragmentProfileBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _binding = FragmentProfileBinding.inflate(inflater, c, false)
        binding.tvTerms.setOnClickListener { showTerms() }
        binding.btnLogout.setOnClickListener {
            AlertDialog.Builder(requireContext()).setTitle("退出登录").setMessage("确定退出当前账户吗？")
                .setPositiveButton("退出") { _, _ ->
                    NewOrderService.stop(requireContext()); Prefs.clear()
                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot
                    // return to signed-in screens.
                    startActivity(Intent(requireContext(), LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    requireActivity().finish()
                }.setNegativeButton("取消", null).show()
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume(); renderCache()
        // The reply may arrive after the view is destroyed, hence the null check first.
        Api.get("/me") { r ->
            if (_binding == null) return@get
            // On 401 nothing is saved and the cached render stays on screen.
            if (r.status == 401) return@get
            if (!Api.ok(r)) return@get
            // Saving to Prefs lets the next renderCache show this data before the request returns.
            val d = Api.data(r) ?: return@get; Prefs.setMe(d.toString()); render(d)
        }
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }
    /**
     * Unparsable cached JSON is ignored, leaving the layout as inflated.
     */
    private fun renderCache() { try { render(JSONObject(Prefs.me())) } catch (_: Exception) {} }

    private fun render(d: JSONObject) {
        val b = _binding ?: return
        val name = d.optString("name")
        // The first UTF-16 unit of the name, e.g. "张三" gives "张"; an empty name gives "?".
        b.tvInitial.text = if (name.isNotEmpty()) name.substring(0, 1) else "?"
        b.tvName.text = name
        b.tvAccount.text = "账户 ${Ui.s(d, "username")} · ${Ui.s(d, "city").takeIf { it.isNotEmpty() } ?: "—"}"
        b.tvPhone.text = Ui.s(d, "phone")
        b.tvBal.text = "${Ui.money(d.optDouble("balance"))}积分"
        // Needed because render runs up to twice per resume.
        b.rowsBox.removeAllViews()
        b.rowsBox.addView(Ui.row("📄 入驻合同编号", Ui.s(d, "contract_no").ifEmpty { "待生成" }))
        b.rowsBox.addView(Ui.row("🗓 入驻时间", Ui.fmtTime(Ui.s(d, "applied_at")).ifEmpty { "—" }))
        b.rowsBox.addView(Ui.row("ℹ 当前版本", "v1.2.13"))
        b.rowsBox.addView(Ui.row("🔄 检查更新 / 补丁", "立即检查 ›").apply {
            setOnClickListener { UpdateManager.check(requireActivity(), true) }
        })
        // optInt yields 0 when "id" is missing, so the link would carry 0.
        b.rowsBox.addView(Ui.row("🎁 分销邀请链接", "复制 ›").apply { setOnClickListener { Ui.copy(requireContext(), "invite", "https://www.app.example/pm/hall.html?i=${d.optInt("id")}") } })
        b.rowsBox.addView(Ui.row("⬇ 分享APP下载链接", "复制 ›").apply { setOnClickListener { Ui.copy(requireContext(), "apk", "https://www.app.example/app/pm") } })
        // Notification permission row, shown on Android 13+ only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Read at render time; returning from system settings fires onResume, which refreshes
            // this label.
            val notifOk = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
            b.rowsBox.addView(Ui.row("🔔 新订单通知", if (notifOk) "已开启" else "点击开启 ›").apply {
                setOnClickListener {
                    try {
                        startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName))
                    } catch (_: Exception) { Ui.toast(requireContext(), "请到系统设置-通知里开启") }
                }
            })
        }
    }

    private fun showTerms() {
        Api.get("/terms", false) { r ->
            val t = r.json?.opt("data").let { if (it is JSONObject) it.optString("content") else it?.toString() ?: "协议加载失败" }
            if (_binding != null) AlertDialog.Builder(requireContext()).setTitle("入驻协议").setMessage(t)
                .setPositiveButton("关闭", null).show()
        }
    }
}
