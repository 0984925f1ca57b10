/*
 * Shows the onboarding application form. The agreement line is colored and can be tapped to fetch
 * and show the terms. The submit button sends the form fields plus agree=true to the register
 * endpoint. On success, a dialog that cannot be dismissed offers one button, and that button
 * closes the screen. On failure, the server message is shown as a toast.
 */
package cn.melrilix.pm.ui

import android.app.AlertDialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import cn.melrilix.pm.api.Api
import cn.melrilix.pm.databinding.ActivityRegisterBinding
import cn.melrilix.pm.util.Ui
import org.json.JSONObject

/** 入驻申请：协议 → 表单 → POST /register（agree=true） */
class RegisterActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRegisterBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater); setContentView(binding.root)
        val s = SpannableString("我已阅读并同意《入驻协议》（含充值不退条款）")
        // Offsets 7 to 13, with the end excluded, cover exactly 《入驻协议》, so only the agreement
        // title is colored. Editing the sentence means moving these offsets.
        s.setSpan(ForegroundColorSpan(0xFF7C8CFF.toInt()), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvAgree.text = s
        binding.tvAgree.setOnClickListener { showTerms() }
        binding.btnSubmit.setOnClickListener { submit() }
    }
    private fun showTerms() {
        Api.get("/terms", false) { r -> val d = r.json?.opt("data")
            // Uses data.content when data is an object, otherwise data's own string form, and uses
            // the failure text only when data is absent. A missing content key gives an empty
            // message, not the failure text.
            val content = (d as? org.json.JSONObject)?.optString("content") ?: d?.toString() ?: "协议加载失败"
            AlertDialog.Builder(this).setTitle("入驻协议").setMessage(content).setPositiveButton("关闭", null).show() }
    }
    private fun submit() {
        if (!binding.cbAgree.isChecked) { Ui.toast(this, "请先阅读并勾选同意《入驻协议》"); return }
        val body = JSONObject()
            .put("username", binding.etUser.text.toString().trim())
            .put("password", binding.etPwd.text.toString())
            .put("real_name", binding.etName.text.toString().trim())
            .put("phone", binding.etPhone.text.toString().trim())
            .put("city", binding.etCity.text.toString().trim())
            .put("workers", binding.etWorkers.text.toString().trim())
            .put("skills", binding.etSkills.text.toString().trim())
            .put("agree", true)
        // Disabled to block duplicate submissions. The callback re-enables it first, whatever the
        // result, so a failed attempt can be retried.
        binding.btnSubmit.isEnabled = false
        Api.post("/register", body, false) { r -> binding.btnSubmit.isEnabled = true
            if (Api.ok(r)) { AlertDialog.Builder(this).setTitle("提交成功").setMessage(r.msg).setCancelable(false)
                .setPositiveButton("去登录") { _, _ -> finish() }.show() } else Ui.toast(this, r.msg) }
    }
}
