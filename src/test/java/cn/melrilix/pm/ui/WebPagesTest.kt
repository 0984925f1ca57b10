/*
 * Tests the in-app web pages: QuoteActivity, which hosts the quote site and turns contract HTML
 * into a shared PDF, and SketchActivity, which opens a sketch page for one order. Because no page
 * script runs, each test calls the WebViewClient, WebChromeClient and JavaScript bridge by hand,
 * in the order a page would. History entries are pushed onto the shadow WebView, so back presses
 * either step back or finish the activity. checkLinks is shared by both pages: links under the
 * page's own site stay in the WebView, and others leave the app.
 */
package cn.melrilix.pm.ui

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import cn.melrilix.pm.R
import cn.melrilix.pm.Stub
import cn.melrilix.pm.Stub.dialog
import cn.melrilix.pm.Stub.press
import cn.melrilix.pm.StubTest
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The quote and sketch pages. Robolectric's WebView runs no page, so the page's side (its
 * links, its dialogs, its LubanApp.shareHtml call) is driven here through the app's clients.
 */
class WebPagesTest : StubTest() {
    /**
     * A minimal main-frame GET request with a user gesture, which is all that
     * shouldOverrideUrlLoading needs to decide about a URL.
     */
    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Off-site links open outside, the site's own stay in the page. */
    private fun checkLinks(web: WebView, site: String) {
        // A return of false means the WebView loads the URL itself; true means the app handled it,
        // here by starting ACTION_VIEW.
        val client = shadowOf(web).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(web, link(site + "next.html")))
        assertTrue(client.shouldOverrideUrlLoading(web, link("https://map.example/a")))
        val out = shadowOf(web.context as android.app.Activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://map.example/a", out.action to out.dataString)
    }

    @Test fun quoteLoadsWithTheTokenStepsBackAndSharesTheContract() {
        val token = Stub.login()
        val ctl = Robolectric.buildActivity(QuoteActivity::class.java).setup()
        val act = ctl.get()
        val web = act.findViewById<WebView>(R.id.web)
        // The login token is passed to the quote page as the pmtk query parameter.
        assertEquals("https://www.app-host.example/pdxt/quote.html?pmtk=$token", shadowOf(web).lastLoadedUrl)
        checkLinks(web, "https://www.app-host.example/")

        // With two history entries, back steps the WebView back once instead of finishing the
        // activity.
        shadowOf(web).pushEntryToHistory("https://www.app-host.example/pdxt/quote.html")
        shadowOf(web).pushEntryToHistory("https://www.app-host.example/pdxt/next.html")
        act.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(act.isFinishing)

        // The bridge is found by its JavaScript name and called through reflection, with the title
        // and HTML that a page would pass.
        val bridge = shadowOf(web).getJavascriptInterface("LubanApp")
        bridge.javaClass.getMethod("shareHtml", String::class.java, String::class.java).invoke(bridge, "合同", "<html><head></head><body>合同</body></html>")
        assertEquals("\uD83D\uDCC4 正在生成合同PDF…", ShadowToast.getTextOfLatestToast())
        val content = act.findViewById<ViewGroup>(android.R.id.content)
        // The PDF is rendered in a background WebView, which is added as the last child of the
        // content view.
        val bg = content.getChildAt(content.childCount - 1) as WebView
        val page = shadowOf(bg).lastLoadDataWithBaseURL
        // The contract HTML is rewrapped with an A4 page style before it is loaded into the
        // background WebView.
        assertTrue(page.data.startsWith("<html><head><style>@page{size:A4"))
        assertEquals("https://www.app-host.example/", page.baseUrl)
        // Robolectric's WebView has no print adapter, so the PDF step ends in its error toast.
        shadowOf(bg).webViewClient.onPageFinished(bg, page.baseUrl)
        // The PDF step runs 700 ms after the page finishes, so the looper is advanced before the
        // failure toast is read.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        assertEquals("PDF生成失败：NullPointerException", ShadowToast.getTextOfLatestToast())

        // The file that the print step writes is shared to WeChat or, without it, to the chooser.
        val pdf = File(act.filesDir, "share/A-B-c.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF") }
        act.share(pdf, pdf.name)
        val wx = shadowOf(act).nextStartedActivity
        assertEquals("com.tencent.mm", wx.component!!.packageName)
        // The file is shared through the app's FileProvider as a content URI, not as a file path.
        assertEquals("content://cn.melrilix.pm.fileprovider/share/A-B-c.pdf", wx.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
        // With checkActivities on, Robolectric only starts intents that resolve, so the
        // com.tencent.mm target now fails; once the chooser is registered, the app falls back to
        // it and shows its toast.
        shadowOf(act.application).checkActivities(true)
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        shadowOf(act.packageManager).apply { addActivityIfNotPresent(chooser); addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        act.share(pdf, pdf.name)
        assertEquals("未检测到微信，请在分享面板选择其他App", ShadowToast.getTextOfLatestToast())
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).nextStartedActivity.action)

        // This back press finishes the activity instead of stepping back.
        act.onBackPressedDispatcher.onBackPressed()
        assertTrue(act.isFinishing)
    }

    @Test fun quoteKeepsItsPageWhenRecreated() {
        val ctl = Robolectric.buildActivity(QuoteActivity::class.java).setup()
        shadowOf(ctl.get().findViewById<WebView>(R.id.web)).run { pushEntryToHistory("https://www.app-host.example/pdxt/quote.html"); pushEntryToHistory("https://www.app-host.example/pdxt/next.html") }
        // After recreate, the WebView still holds the last page and its back history.
        val web = ctl.recreate().get().findViewById<WebView>(R.id.web)
        assertEquals("https://www.app-host.example/pdxt/next.html", web.url)
        assertTrue(web.canGoBack())
    }

    @Test fun sketchLoadsTheOrderAndAnswersThePageDialogs() {
        val token = Stub.login()
        // The order id extra, 3, and the login token form the sketch URL's order and tk
        // parameters.
        val act = Robolectric.buildActivity(SketchActivity::class.java, Intent().putExtra("order", 3)).setup().get()
        // The sketch WebView is the first child of the content view's first child.
        val web = act.findViewById<ViewGroup>(android.R.id.content).let { (it.getChildAt(0) as ViewGroup).getChildAt(0) as WebView }
        assertEquals("https://www.pmsite.example/pm/sketch.html?order=3&tk=$token", shadowOf(web).lastLoadedUrl)
        checkLinks(web, "https://www.pmsite.example/")

        val answers = mutableListOf<String>()
        // Records each completed result: a prompt gives its flag plus the entered text, and other
        // dialogs give only the flag.
        val receiver = JsResult.ResultReceiver { r -> answers += if (r is JsPromptResult) "${r.result} ${r.stringResult}" else "${r.result}" }
        val chrome = shadowOf(web).webChromeClient
        // Returning true means the app shows its own dialog, prefilled with the page's default
        // value "3.2".
        assertTrue(chrome.onJsPrompt(web, "", "墙长（米）", "3.2", JsPromptResult(receiver)))
        assertEquals("3.2", (shadowOf(dialog()).view as EditText).text.toString())
        (shadowOf(dialog()).view as EditText).setText("4.5"); press()
        val confirm = JsResult(receiver)
        // The negative button cancels the confirm; its shadow records that, and the cancel adds no
        // entry to the answers.
        chrome.onJsConfirm(web, "", "保存 4.5 米？", confirm); press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(shadowOf(confirm).wasCancelled())
        chrome.onJsAlert(web, "", "已保存", JsResult(receiver)); press()
        // The alert dialog cannot be dismissed by cancelling, so the page is always answered
        // through a button.
        assertFalse(shadowOf(dialog()).isCancelable)
        // The prompt confirmed with 4.5 and the alert confirmed, in that order.
        assertEquals(listOf("true 4.5", "true"), answers)

        // With a single history entry there is nothing to go back to, so back finishes the
        // activity.
        shadowOf(web).pushEntryToHistory("https://www.pmsite.example/pm/sketch.html")
        act.onBackPressedDispatcher.onBackPressed()
        assertTrue(act.isFinishing)
    }
}
