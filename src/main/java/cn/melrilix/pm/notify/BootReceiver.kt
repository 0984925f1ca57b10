/*
 * Acts only on the boot-completed broadcast and starts NewOrderService when Prefs.token() is
 * non-empty. Any other or null action returns early.
 */
package cn.melrilix.pm.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.melrilix.pm.util.Prefs

/** 开机自启：仅在已登录（存有 token）时重新拉起后台服务。 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        if (Prefs.token().isNotEmpty()) NewOrderService.ensure(ctx)
    }
}
