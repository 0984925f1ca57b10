/*
 * Shows the quote web page in a WebView and turns HTML that the page sends back into a PDF, which
 * is then shared through another app. The page calls shareHtml on the bridge named LubanApp, and
 * the call moves to the UI thread. From there, exportPdfAndShare renders the HTML in an invisible
 * WebView, gen lays it out and writes it into filesDir/share through the print adapter, and share
 * hands the file out through FileProvider. The off-screen WebView is kept in bgWv so that a newer
 * export, or onDestroy, can destroy it.
 */
package cn.melrilix.pm.ui

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PdfPrintBridge
import android.print.PrintAttributes
import android.print.PrintDocumentInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import cn.melrilix.pm.databinding.ActivityQuoteBinding
import cn.melrilix.pm.util.Prefs
import cn.melrilix.pm.util.Ui
import java.io.File
import java.io.FileNotFoundException

/** WebView 加载报价单网页，生成合同 PDF 并分享到微信 */
class QuoteActivity : AppCompatActivity() {
  private lateinit var b: ActivityQuoteBinding
  /**
   * Holds the off-screen WebView of the latest export. Its identity is checked in onPageFinished,
   * so callbacks from a replaced view are ignored.
   */
  private var bgWv: WebView? = null
  /**
   * The token is read again on every access. When the token is non-empty it is added as the pmtk
   * query parameter; otherwise the bare page URL is used.
   */
  private val url: String get() = "https://www.app-host.example/pdxt/quote.html" + (if (Prefs.token().isNotEmpty()) "?pmtk=${Prefs.token()}" else "")

  override fun onCreate(s: Bundle?) {
    super.onCreate(s); b = ActivityQuoteBinding.inflate(layoutInflater); setContentView(b.root)
    val ws = b.web.settings
    ws.javaScriptEnabled = true
    ws.domStorageEnabled = true
    ws.cacheMode = WebSettings.LOAD_DEFAULT
    // Puts the app's marker in front of the default user agent, so every request from this WebView
    // carries it.
    ws.userAgentString = "LubanPMApp/1.2.13 " + ws.userAgentString

    b.web.addJavascriptInterface(object {
      @JavascriptInterface fun shareHtml(name: String, html: String) {
        // WebView calls JavascriptInterface methods on a background thread. runOnUiThread is
        // needed because exportPdfAndShare creates and attaches a WebView, which has to happen on
        // the UI thread.
        runOnUiThread { Ui.toast(this@QuoteActivity, "\uD83D\uDCC4 正在生成合同PDF…"); exportPdfAndShare(name, html) }
      }
    }, "LubanApp")

    b.web.webViewClient = object : WebViewClient() {
      override fun shouldOverrideUrlLoading(view: WebView?, r: WebResourceRequest?): Boolean {
        val u = r?.url?.toString() ?: return false
        // Any URL outside the app host is passed to Ui.go, and returning true stops this WebView
        // from loading it. Host URLs, and requests with no URL, load in place.
        if (!u.startsWith("https://www.app-host.example/")) { Ui.go(u, this@QuoteActivity); return true }
        return false
      }
      override fun onPageStarted(view: WebView?, url: String?, f: Bitmap?) {
        b.pbar.visibility = View.VISIBLE; b.pbar.progress = 10
      }
      override fun onPageFinished(view: WebView?, url: String?) {
        b.pbar.visibility = View.GONE
      }
    }
    b.web.webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(view: WebView?, p: Int) { b.pbar.progress = p }

      override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // Returning true means the app handles the dialog itself. The dialog is not cancelable, so
        // the page's pending alert is resolved only through the button's confirm.
        AlertDialog.Builder(this@QuoteActivity).setMessage(message ?: "")
          .setPositiveButton("确定") { di, _ -> di.dismiss(); result?.confirm() }
          .setCancelable(false).show()
        return true
      }

      override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        AlertDialog.Builder(this@QuoteActivity).setMessage(message ?: "")
          .setPositiveButton("确定") { di, _ -> di.dismiss(); result?.confirm() }
          .setNegativeButton("取消") { di, _ -> di.dismiss(); result?.cancel() }
          .setCancelable(false).show()
        return true
      }

      // The prompt result is the EditText's text on OK, or a cancel. Either call unblocks the
      // page's JavaScript.
      override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        val et = EditText(this@QuoteActivity)
        et.setText(defaultValue ?: "")
        AlertDialog.Builder(this@QuoteActivity).setTitle(message ?: "输入").setView(et)
          .setPositiveButton("确定") { di, _ -> di.dismiss(); result?.confirm(et.text.toString()) }
          .setNegativeButton("取消") { di, _ -> di.dismiss(); result?.cancel() }
          .setCancelable(false).show()
        return true
      }
    }

    b.btnBack.setOnClickListener { if (b.web.canGoBack()) b.web.goBack() else finish() }
    // Opens the quote page URL through Ui.go, without the pmtk token that url adds.
    b.btnOut.setOnClickListener { Ui.go("https://www.app-host.example/pdxt/quote.html", this) }
    onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() { if (b.web.canGoBack()) b.web.goBack() else finish() }
    })
    // A recreated screen restores the page and its history; the URL loads when there is none.
    if (s == null || b.web.restoreState(s) == null) b.web.loadUrl(url)
  }

  /**
   * Pairs with restoreState in onCreate, so a recreated activity gets back the page and its back
   * history.
   */
  override fun onSaveInstanceState(o: Bundle) { super.onSaveInstanceState(o); b.web.saveState(o) }

  // ===== WebView.createPrintDocumentAdapter 生成PDF → FileProvider分享直接微信 =====

  private fun sanitize(s: String): String {
    // Each run of path-unsafe characters or whitespace becomes one dash. For example, " Quote/A:
    // B.pdf " becomes "Quote-A-B.pdf" and then "Quote-A-B". Only a lowercase ".pdf" suffix is
    // dropped. An empty result falls back to the default name, and the name is cut to 60
    // characters.
    var n = s.trim().replace(Regex("[\\\\/:*?\"<>|\\s]+"), "-").trim('-')
    if (n.endsWith(".pdf")) n = n.dropLast(4)
    return (if (n.isEmpty()) "样例工坊合同" else n).take(60)
  }

  private fun exportPdfAndShare(nameIn: String, html: String) {
    val name = sanitize(nameIn) + ".pdf"
    // Detaches and destroys the previous export's WebView before the new one replaces it in bgWv.
    try { (bgWv?.parent as? ViewGroup)?.removeView(bgWv); bgWv?.destroy() } catch (_: Exception) {}
    val wv = WebView(this)
    bgWv = wv
    wv.settings.javaScriptEnabled = false
    wv.visibility = View.INVISIBLE
    wv.alpha = 0f
    wv.setBackgroundColor(Color.WHITE)
    // Sizes the render view from dp values scaled by screen density. At a density of 2.0 this
    // gives 1588 × 2246 px.
    val w = (794 * resources.displayMetrics.density).toInt()
    val h = (1123 * resources.displayMetrics.density).toInt()
    // The view is attached to the content root with full alpha 0 and visibility INVISIBLE, so it
    // gets a real layout without being seen.
    try { (findViewById<ViewGroup>(android.R.id.content)).addView(wv, FrameLayout.LayoutParams(w, h)) } catch (_: Exception) {}
    wv.webViewClient = object : WebViewClient() {
      override fun onPageFinished(v: WebView?, u: String?) {
        if (bgWv != v) return
        // gen runs 700 ms after the page finishes. Any exception during layout or writing is shown
        // as a toast with its class name.
        v?.postDelayed({
          try { gen(v, name) } catch (e: Exception) { Ui.toast(this@QuoteActivity, "PDF生成失败：${e.javaClass.simpleName}") }
        }, 700)
      }
    }
    // The print style goes right after the first "<head>" (matched case-sensitively). If there is
    // no "<head>", the style is put in front of the whole HTML.
    val styled = if (html.contains("<head>")) html.replaceFirst("<head>", "<head><style>@page{size:A4;margin:8mm}html,body{background:#fff!important;color:#111!important;font-family:'Microsoft YaHei',sans-serif}</style>", false)
                 else "<style>@page{size:A4;margin:8mm}html,body{background:#fff!important;color:#111!important;font-family:'Microsoft YaHei',sans-serif}</style>$html"
    // The host base URL makes relative links and images in the HTML resolve against the app host.
    wv.loadDataWithBaseURL("https://www.app-host.example/", styled, "text/html; charset=utf-8", "UTF-8", null)
  }

  private fun gen(wv: WebView, name: String) {
    val atr = PrintAttributes.Builder()
      .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
      .setResolution(PrintAttributes.Resolution("pdf", "pdf", 300, 300))
      .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
    // The adapter is driven by hand: onLayout first, then onWrite from inside the layout callback.
    // The cancellation signal and extras are passed as null.
    val adapter = wv.createPrintDocumentAdapter(name)
    val dir = File(filesDir, "share").apply { mkdirs() }
    val out = File(dir, name)
    // The old file is removed and openFd also truncates, so no stale bytes remain.
    try { if (out.exists()) out.delete() } catch (_: Exception) {}
    adapter.onLayout(atr, atr, null, PdfPrintBridge.layout(object : PdfPrintBridge.LayoutDone {
      override fun onFinished(info: PrintDocumentInfo) {
        // A page count of zero or less, such as an unknown count, is treated as one page. Three
        // pages give the ranges [0–0], [1–1] and [2–2].
        val max = maxOf(1, info.pageCount)
        val ranges = Array(max) { i -> PageRange(i, i) }
        try {
          val fd = openFd(out)
          adapter.onWrite(ranges, fd, null, PdfPrintBridge.write(object : PdfPrintBridge.WriteDone {
            override fun onFinished() {
              // The descriptor is closed on both success and failure. runOnUiThread puts the toast
              // and the share on the UI thread, whatever thread delivers the callback.
              try { fd.close() } catch (_: Exception) {}
              runOnUiThread { Ui.toast(this@QuoteActivity, "✔ PDF已存到APP：$name"); share(out, name) }
            }
            override fun onFailed(err: String) {
              try { fd.close() } catch (_: Exception) {}
              runOnUiThread { Ui.toast(this@QuoteActivity, "PDF写入失败：$err") }
            }
          }))
        } catch (e: Exception) { runOnUiThread { Ui.toast(this@QuoteActivity, "PDF生成失败：${e.javaClass.simpleName}") } }
      }
      override fun onFailed(err: String) { runOnUiThread { Ui.toast(this@QuoteActivity, "排版失败：$err") } }
    }), null)
  }

  @Throws(FileNotFoundException::class)
  private fun openFd(out: File) = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE)

  internal fun share(f: File, name: String) {
    try {
      // The authority has to match a FileProvider declared for this app that covers
      // filesDir/share. Otherwise getUriForFile throws, and the outer catch shows the
      // share-failure toast.
      val uri = FileProvider.getUriForFile(this, "cn.melrilix.pm.fileprovider", f)
      val shareIntent = Intent(Intent.ACTION_SEND).apply {
        setType("application/pdf")
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, name.removeSuffix(".pdf"))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }
      try {
        // Tries the explicit component in com.tencent.mm first, then the package alone, then the
        // system chooser. Only ActivityNotFoundException moves on to the second attempt; any other
        // exception goes straight to the outer catch.
        val wx = Intent(shareIntent).apply { setPackage("com.tencent.mm"); component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI") }
        startActivity(wx); Ui.toast(this, "已跳转微信，选好友发送即可")
      } catch (_: ActivityNotFoundException) {
        try {
          val wx2 = Intent(shareIntent).apply { setPackage("com.tencent.mm") }
          startActivity(wx2); Ui.toast(this, "已跳转微信，选好友发送即可")
        } catch (_: Exception) { Ui.toast(this, "未检测到微信，请在分享面板选择其他App"); startActivity(Intent.createChooser(shareIntent, "分享 $name 到…")) }
      }
    } catch (e: Exception) { Ui.toast(this, "分享失败：${e.javaClass.simpleName}") }
  }

  /**
   * The background WebView and the main WebView are both destroyed before super.onDestroy, and
   * bgWv is cleared.
   */
  override fun onDestroy() { try { bgWv?.destroy() } catch (_: Exception) {} ; bgWv = null; b.web.destroy(); super.onDestroy() }
}
