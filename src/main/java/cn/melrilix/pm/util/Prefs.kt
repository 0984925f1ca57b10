package cn.melrilix.pm.util

import android.content.Context
import android.content.SharedPreferences

import cn.melrilix.pm.LubApp

// 本地持久化：Token / 当前用户 / 已读订单 ID 集合
object Prefs {
    private fun sp(): SharedPreferences = LubApp.ctx.getSharedPreferences("luban_pm", Context.MODE_PRIVATE)

    fun token(): String = sp().getString("token", "") ?: ""
    fun setToken(t: String) = sp().edit().putString("token", t).apply()
    fun setMe(json: String) = sp().edit().putString("me", json).apply()
    fun me(): String = sp().getString("me", "") ?: ""

    fun seenInited(): Boolean = sp().getBoolean("seen_init", false)
    /**
     * An empty stored value gives an empty set, because the blank pieces are dropped.
     */
    fun seenOrders(): MutableSet<String> =
        (sp().getString("seen", "") ?: "").split(",").filter { it.isNotEmpty() }.toMutableSet()
    fun setSeenOrders(s: Collection<String>) {
        // IDs are split back on ",", so they must not contain commas. Only the first 260 in
        // iteration order are kept.
        val joined = s.take(260).joinToString(",")
        sp().edit().putString("seen", joined).putBoolean("seen_init", true).apply()
    }

    /**
     * This also resets seen_init to false.
     */
    fun clear() = sp().edit().clear().apply()
}
