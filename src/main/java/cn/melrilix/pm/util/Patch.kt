package cn.melrilix.pm.util

import android.content.Context

import cn.melrilix.pm.LubApp

import org.json.JSONObject

// 补丁内容：本地缓存的公告与首页文案（JSON），带版本号。
object Patch {
    private fun sp() = LubApp.ctx.getSharedPreferences("luban_patch", Context.MODE_PRIVATE)
    fun ver(): Int = sp().getInt("ver", 0)

    fun save(v: Int, txt: String): Boolean {
        // The text is parsed first, so invalid JSON throws before anything is written and the
        // stored version and body stay as they were; the caller is then told false.
        return try { body = JSONObject(txt); sp().edit().putInt("ver", v).putString("body", txt).apply(); true } catch (_: Exception) { false }
    }

    private var body: JSONObject? = null
    fun load() {
        // Reads storage only while nothing is cached, and a successful save() already fills the
        // cache.
        if (body != null) return
        (sp().getString("body", "") ?: "").takeIf { it.isNotEmpty() }?.let {
            try { body = JSONObject(it) } catch (_: Exception) {}
        }
    }
    /**
     * Returns "" until load() or save() has produced a body.
     */
    fun notice(): String = body?.optString("notice") ?: ""
    fun home(key: String): String = body?.optJSONObject("home")?.let { Ui.s(it, key) } ?: ""
}
