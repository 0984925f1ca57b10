/*
 * Checks a remote JSON manifest for a newer build and a content patch, then downloads the APK and
 * hands it to the system installer. check runs the fetches on a two-thread pool and posts the
 * outcome to the main thread, where it may show an update dialog. That dialog's button calls
 * startDownload, which writes the file on the pool and posts back to installApk. Both posted
 * blocks return early if the activity is finishing. onPatched is a settable hook, run after a
 * newer patch has been saved.
 */
package cn.melrilix.pm.update

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import cn.melrilix.pm.LubApp
import cn.melrilix.pm.util.Patch
import cn.melrilix.pm.util.Ui
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

/**
 * Over-the-air updater. Fetches a small JSON manifest from the project site,
 * prompts the user, downloads the new APK into app cache and launches the
 * system installer via FileProvider. Network work runs off the UI thread;
 * dialogs and toasts are shown on the main thread.
 *
 * Manifest format (served at [VER_URL]):
 * {"versionCode":2,"versionName":"1.0.1","apk":"luban-pm-1.0.1.apk","notes":"...","force":false,"patch":{"ver":1,"url":"..."}}
 */
object UpdateManager {
    const val ROOT = "https://www.pm-updates.example/app/pm/"
    const val VER_URL = ROOT + "update.json"
    /**
     * Shared by check and startDownload, so at most two network jobs run at once.
     */
    private val pool = Executors.newFixedThreadPool(2)
    /**
     * Dialogs and toasts are posted through this handler because the pool threads cannot touch
     * views.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Returns the whole body as text, or null on any exception, including a timeout after 12
     * seconds. The no-cache header is only sent on HTTPS connections.
     */
    fun fetchText(url: String): String? {
        return try {
            val c = URL(url).openConnection()
            if (c is HttpsURLConnection) { c.connectTimeout = 12000; c.readTimeout = 12000; c.setRequestProperty("Cache-Control", "no-cache") }
            else if (c is HttpURLConnection) { c.connectTimeout = 12000; c.readTimeout = 12000 }
            c.getInputStream().bufferedReader().use { it.readText() }.also { android.util.Log.d("LUBAN_UPD", "fetch ok $url") }
        } catch (e: Exception) { android.util.Log.w("LUBAN_UPD", "fetch fail $url : $e"); null }
    }

    /** showUpToDate=true 时:已最新/失败/离线都给 Toast 提示(手动检查);
     *  showUpToDate=false 仅在有新版本时弹窗(启动静默检查,不打扰)。 */
    fun check(act: Activity, showUpToDate: Boolean) {
        pool.execute {
            val txt = fetchText(VER_URL)
            // A body that is not valid JSON becomes null here, so the UI can report a parse
            // failure apart from a network failure.
            val json = txt?.let { try { JSONObject(it) } catch (_: Exception) { null } }
            // 内容补丁:独立于稳定版 versionCode;patch.ver>local 才拉一次。离线/拉坏绝不挂。
            var patched = 0
            // The patch step is wrapped on its own, so a bad or missing patch cannot stop the
            // version check below. For example, remote ver 3 with a local ver of 2 and url
            // "p3.txt" fetches ROOT + "p3.txt". If Patch.save returns true, patched becomes 3.
            try {
                val p = json?.optJSONObject("patch")
                if (p != null) {
                    val pv = p.optInt("ver", 0); val pu = p.optString("url")
                    if (pv > Patch.ver() && pu.isNotEmpty()) {
                        android.util.Log.d("LUBAN_UPD", "patch scan ver=$pv url=$pu local=${Patch.ver()}")
                        val patchTxt = fetchText(ROOT + pu)
                        if (patchTxt != null && Patch.save(pv, patchTxt)) { android.util.Log.d("LUBAN_UPD", "patch applied v$pv"); patched = pv }
                    }
                }
            } catch (_: Exception) {}
            main.post {
                // The activity may have closed while the fetch ran, so nothing is shown on it
                // then.
                if (act.isFinishing) return@post
                if (txt == null) { if (showUpToDate) Ui.toast(act, "检查更新失败，请稍后重试"); return@post }
                if (json == null) { if (showUpToDate) Ui.toast(act, "更新配置解析失败"); return@post }
                // Errors thrown by the hook are swallowed. Without a new patch, a manual check
                // calls Patch.load instead.
                if (patched > 0) { Ui.toast(act, "\uD83D\uDD04 已自动加载内容补丁 v$patched"); try { onPatched?.invoke() } catch (_: Exception) {} }
                else if (showUpToDate) Patch.load()
                val code = json.optInt("versionCode", 0)
                // A missing versionCode reads as 0 and lands here. A manifest value of 115 gives
                // the up-to-date toast on a manual check, while 116 opens the dialog.
                if (code <= 115) { if (showUpToDate) Ui.toast(act, "已是最新版本 v1.2.13"); return@post }
                val name = json.optString("versionName")
                val notes = json.optString("notes")
                val force = json.optBoolean("force", false)
                val apk = json.optString("apk")
                val b = AlertDialog.Builder(act)
                    .setTitle("发现新版本 v$name")
                    .setMessage(if (notes.isEmpty()) "有新版本可用，建议立即更新" else notes)
                    .setCancelable(!force)
                    .setPositiveButton(if (force) "立即升级" else "下载并升级") { _, _ -> startDownload(act, ROOT + apk) }
                // A forced update gets no dismiss button and cannot be cancelled, so the only way
                // out of the dialog is to upgrade.
                if (!force) b.setNegativeButton("稍后再说", null)
                b.show()
            }
        }
    }

    private fun startDownload(act: Activity, url: String) {
        Ui.toast(act, "正在下载新版安装包…")
        pool.execute {
            var ok = false
            try {
                val f = File(act.cacheDir, "luban-pm-update.apk")
                // Each download overwrites the same cache file. A non-HTTPS URL fails this cast
                // and counts as a failed download.
                val conn = URL(url).openConnection() as HttpsURLConnection
                conn.connectTimeout = 15000; conn.readTimeout = 30000
                conn.getInputStream().use { ins -> FileOutputStream(f).use { out -> ins.copyTo(out) } }
                conn.disconnect()
                // A file of 102400 bytes or fewer is treated as a failure.
                ok = f.length() > 100 * 1024
            } catch (_: Exception) {}
            main.post {
                if (act.isFinishing) return@post
                if (!ok) { Ui.toast(act, "安装包下载失败，请到 www.pm-updates.example/app 手动下载"); return@post }
                val f = File(act.cacheDir, "luban-pm-update.apk")
                installApk(act, f)
            }
        }
    }

    private fun installApk(act: Activity, f: File) {
        // From Android O onward, the user must allow this app to install packages. Without that,
        // only the settings prompt is shown, and the user has to start the check again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !act.packageManager.canRequestPackageInstalls()) {
            AlertDialog.Builder(act)
                .setTitle("需要安装权限")
                .setMessage("首次升级需要允许本应用安装应用，去设置里开启一次即可。")
                .setPositiveButton("去设置") { _, _ ->
                    try { act.startActivity(Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + act.packageName))); Ui.toast(act, "开启后请再点一次检查更新") }
                    catch (_: Exception) { Ui.toast(act, "无法打开设置页，请到系统设置手动允许") }
                }
                .setNegativeButton("取消", null).show()
            return
        }
        try {
            // FileProvider throws if this authority or the cache path is not configured. The catch
            // below turns that into a toast.
            val uri = FileProvider.getUriForFile(act, "cn.melrilix.pm.fileprovider", f)
            val i = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the cached file, and NEW_TASK starts it as a
            // separate task.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            act.startActivity(i)
        } catch (e: Exception) { Ui.toast(act, "无法调起安装器") }
    }

    fun ctx(): Context = LubApp.ctx

    /** 补丁应用后的回调(主线程)。 */
    var onPatched: (() -> Unit)? = null
}
