/*
 * Posts the username and password to the login endpoint and, on success, stores the returned token
 * and profile before opening the main screen. A stored token skips the form entirely. Registration
 * and browsing without an account are also reachable from here.
 */
package cn.melrilix.pm.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.melrilix.pm.api.Api
import cn.melrilix.pm.databinding.ActivityLoginBinding
import cn.melrilix.pm.util.Prefs
import cn.melrilix.pm.util.Ui
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    private lateinit var b: ActivityLoginBinding
    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        // Returning before inflation leaves b uninitialized, so nothing else may touch it; goMain
        // finishes this activity.
        if (Prefs.token().isNotEmpty()) { goMain(); return }
        b = ActivityLoginBinding.inflate(layoutInflater); setContentView(b.root)
        b.btnLogin.setOnClickListener { doLogin() }
        b.tvReg.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
        b.tvPub.setOnClickListener { startActivity(Intent(this, MainActivity::class.java).putExtra("tab","home")); finish() }
    }
    private fun doLogin() {
        val u = b.etUser.text.toString().trim(); val p = b.etPwd.text.toString()
        if (u.isEmpty() || p.isEmpty()) { Ui.toast(this, "请填写账户和密码"); return }
        // Blocks repeat taps while the request runs, and the callback restores the button on every
        // branch.
        b.btnLogin.isEnabled = false; b.btnLogin.text = "登录中…"
        val body = JSONObject().put("username", u).put("password", p)
        Api.post("/login", body, false) { r ->
            b.btnLogin.isEnabled = true; b.btnLogin.text = "登  录"
            // A 401 status or result code 2 gets a non-cancelable dialog instead of a toast, and
            // code 2 gets its own title.
            if (r.status == 401 || r.code == 2) {
                AlertDialog.Builder(this).setTitle(if (r.code==2)"审核中" else "提示").setMessage(r.msg)
                    .setCancelable(false).setPositiveButton("知道了", null).show(); return@post
            }
            if (!Api.ok(r)) { Ui.toast(this, r.msg); return@post }
            // Api.ok passed, so the body is assumed to be parsed; the assertion throws if it is
            // not.
            val j = r.json!!
            Prefs.setToken(j.optString("token"))
            j.optJSONObject("data")?.let { Prefs.setMe(it.toString()) }
            goMain()
        }
    }
    private fun goMain() { startActivity(Intent(this, MainActivity::class.java)); finish() }
}
