/*
 * Hosts the bottom-navigation tabs, placing a newly built fragment in fragBox on each selection.
 * Tabs are gated on whether a stored token exists: home and hall are open to anyone, and every
 * other tab sends the user to login. The token is read again on each check, in onResume and in
 * onNewIntent, so a login in another activity takes effect without recreating this one.
 */
package cn.melrilix.pm.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.melrilix.pm.R
import cn.melrilix.pm.databinding.ActivityMainBinding
import cn.melrilix.pm.ui.fragments.HallFragment
import cn.melrilix.pm.ui.fragments.HomeFragment
import cn.melrilix.pm.ui.fragments.MyOrdersFragment
import cn.melrilix.pm.ui.fragments.PublishFragment
import cn.melrilix.pm.ui.fragments.WalletFragment
import cn.melrilix.pm.util.Prefs

class MainActivity : AppCompatActivity() {
    private lateinit var b: ActivityMainBinding
    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityMainBinding.inflate(layoutInflater); setContentView(b.root)
        b.bottomNav.setOnItemSelectedListener { item ->
            val token = Prefs.token()
            // The token is read on each selection, so signing in elsewhere unlocks the tabs here
            // too.
            if (token.isEmpty() && item.itemId != R.id.tab_home && item.itemId != R.id.tab_hall) {
                startActivity(Intent(this, LoginActivity::class.java))
                // Setting the id fires this listener again for home, which passes the check and
                // shows HomeFragment; returning false leaves the requested tab unselected.
                b.bottomNav.selectedItemId = R.id.tab_home
                false
            } else { show(tabFragment(item.itemId)); true }
        }
        b.btnMe.setOnClickListener {
            if (Prefs.token().isEmpty()) startActivity(Intent(this, LoginActivity::class.java))
            else startActivity(Intent(this, ProfileActivity::class.java))
        }
        b.btnQuote.setOnClickListener { startActivity(Intent(this, QuoteActivity::class.java)) }
        b.btnQuote.visibility = if (Prefs.token().isNotEmpty()) View.VISIBLE else View.GONE
        // Only runs on a fresh start, because after recreation the fragment manager restores the
        // existing fragment. For example, tab="pub" without a token falls through to home.
        if (s == null) {
            val want = optExtraTab(intent)
            b.bottomNav.selectedItemId = when {
                want == "hall" -> R.id.tab_hall
                want == "pub" && Prefs.token().isNotEmpty() -> R.id.tab_pub
                else -> R.id.tab_home
            }
        }
        // 已登录则确保新单服务运行，并在 Android 13+ 申请通知权限
        if (Prefs.token().isNotEmpty()) {
            cn.melrilix.pm.notify.NewOrderService.ensure(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED)
                requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 33)
        }

        // 补丁应用后，若当前在首页则刷新首页
        cn.melrilix.pm.update.UpdateManager.onPatched = {
            if (supportFragmentManager.findFragmentById(R.id.fragBox) is HomeFragment) show(HomeFragment())
        }
        // 启动时检查更新
        cn.melrilix.pm.update.UpdateManager.check(this, false)
    }

    // 按登录状态刷新 btnQuote 显隐
    override fun onResume() {
        super.onResume()
        b.btnQuote.visibility = if (Prefs.token().isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Any failure while reading the extra yields null, which callers treat as no requested tab.
     */
    private fun optExtraTab(i: android.content.Intent): String? = try { i.getStringExtra("tab") } catch (e: Exception) { null }
    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Only hall is honored here, and only with a token; other values keep the current tab.
        if (optExtraTab(intent) == "hall" && Prefs.token().isNotEmpty()) selectTab(R.id.tab_hall)
    }

    /**
     * Unknown ids fall back to HomeFragment, so every id yields a fragment.
     */
    private fun tabFragment(id: Int): Fragment = when(id) {
        R.id.tab_home -> HomeFragment()
        R.id.tab_hall -> HallFragment()
        R.id.tab_pub -> PublishFragment()
        R.id.tab_my -> MyOrdersFragment()
        R.id.tab_wallet -> WalletFragment()
        else -> HomeFragment()
    }
    /**
     * Each switch replaces fragBox with a new instance, so tab state is not kept between switches.
     */
    private fun show(f: Fragment) { supportFragmentManager.beginTransaction().replace(R.id.fragBox, f).commit() }
    fun selectTab(id: Int) { b.bottomNav.selectedItemId = id }
}
