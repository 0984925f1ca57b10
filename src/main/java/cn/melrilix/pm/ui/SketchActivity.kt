/*
 * Hosts the order's annotation page in a full-screen WebView with a centered spinner laid over it.
 * The query carries the order id and, when one is stored, the login token. Links under the site's
 * own prefix load inside the WebView, and any other link is handed to Ui.go. Page start and finish
 * show and hide the spinner. The page's alert, confirm and prompt calls become native dialogs that
 * cannot be dismissed, and their buttons resolve the JavaScript result. Back closes the activity,
 * and onDestroy releases the WebView.
 */
package cn.melrilix.pm.ui

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import cn.melrilix.pm.util.Prefs
import cn.melrilix.pm.util.Ui

/**
 * 标注页：在 WebView 中加载网站的标注页。
 *  - WebChromeClient 将 alert/confirm/prompt 桥接到原生 AlertDialog；
 *  - URL 携带 &tk= 登录令牌。
 *  - 站外链接交给系统打开。
 */
class SketchActivity : AppCompatActivity() {
    private lateinit var wv: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to 0 when the launching intent has no order extra, so the page is then
        // requested with order=0.
        val orderId = intent.getIntExtra("order", 0)
        val tk = Prefs.token()

        val root = FrameLayout(this).apply { setBackgroundColor(0xFF0B1220.toInt()) }
        wv = WebView(this)
        wv.settings.apply {
            javaScriptEnabled = true; domStorageEnabled = true; cacheMode = WebSettings.LOAD_DEFAULT
            userAgentString = "LubanPMApp/1.2.13 $userAgentString"
        }
        wv.setBackgroundColor(Color.TRANSPARENT)
        root.addView(wv, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val spin = ProgressBar(this); root.addView(spin, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(root)

        wv.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(v: WebView?, r: WebResourceRequest?): Boolean {
                // A request with no URL returns false, which lets the WebView handle the load
                // itself.
                val u = r?.url?.toString() ?: return false
                if (!u.startsWith("https://www.pmsite.example/")) {
                    // If no app can open the link, the exception is swallowed, and returning true
                    // still stops the WebView from loading it.
                    try { Ui.go(u, this@SketchActivity) } catch (_: ActivityNotFoundException) {}
                    return true
                }
                return false
            }
            override fun onPageStarted(v: WebView?, u: String?, f: Bitmap?) { spin.visibility = View.VISIBLE }
            override fun onPageFinished(v: WebView?, u: String?) { spin.visibility = View.GONE }
        }
        // alert / confirm / prompt 桥接原生弹窗
        wv.webChromeClient = object : WebChromeClient() {
            // Returning true makes the script wait until confirm or cancel is called. Because the
            // dialog cannot be cancelled, one of its buttons is the only way out, and each button
            // resolves the result.
            override fun onJsAlert(v: WebView?, url: String?, message: String?, res: JsResult?): Boolean {
                AlertDialog.Builder(this@SketchActivity).setMessage(message ?: "").setPositiveButton("确定") { d, _ -> d.dismiss(); res?.confirm() }.setCancelable(false).show(); return true
            }
            override fun onJsConfirm(v: WebView?, url: String?, message: String?, res: JsResult?): Boolean {
                AlertDialog.Builder(this@SketchActivity).setMessage(message ?: "")
                    .setPositiveButton("确定") { d, _ -> d.dismiss(); res?.confirm() }
                    .setNegativeButton("取消") { d, _ -> d.dismiss(); res?.cancel() }
                    .setCancelable(false).show(); return true
            }
            override fun onJsPrompt(v: WebView?, url: String?, message: String?, def: String?, res: JsPromptResult?): Boolean {
                // Prefilled with the page's default text, or empty if there is none. Its content
                // is what confirm hands back to the script.
                val et = EditText(this@SketchActivity).apply { inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE; setText(def ?: "") }
                AlertDialog.Builder(this@SketchActivity).setTitle(message ?: "输入").setView(et)
                    .setPositiveButton("确定") { d, _ -> d.dismiss(); res?.confirm(et.text.toString()) }
                    .setNegativeButton("取消") { d, _ -> d.dismiss(); res?.cancel() }
                    .setCancelable(false).show(); return true
            }
        }
        // The tk parameter is appended only when the stored token is non-empty.
        wv.loadUrl("https://www.pmsite.example/pm/sketch.html?order=$orderId${if (tk.isNotEmpty()) "&tk=$tk" else ""}")

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back closes the screen directly instead of stepping back through the WebView
            // history.
            override fun handleOnBackPressed() { finish() }
        })
    }

    override fun onDestroy() {
        // Any exception from destroying the WebView is ignored, so super.onDestroy still runs.
        try { wv.destroy() } catch (_: Exception) {}
        super.onDestroy()
    }
}
