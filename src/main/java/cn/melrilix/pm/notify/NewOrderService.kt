/*
 * Polls the public order list from the main looper and raises one high-importance alert per newly
 * met order number whose status is open. onCreate first promotes the service to foreground with an
 * ongoing low-importance notification, then schedules tick. tick re-posts itself every 60 s until
 * onDestroy removes it. Seen order numbers persist in Prefs, and while Prefs.seenInited() is false
 * a poll only records them. ensure and stop let other components start or stop the service,
 * ignoring any exception.
 */
package cn.melrilix.pm.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import cn.melrilix.pm.R
import cn.melrilix.pm.api.Api
import cn.melrilix.pm.ui.MainActivity
import cn.melrilix.pm.util.Prefs
import cn.melrilix.pm.util.Ui

/**
 * 前台常驻服务：每分钟拉取 /ordersPub，发现本机未见过的
 * open 单则发本地通知，点通知拉起 App 并切到 hall 页。
 */
class NewOrderService : Service() {

    /**
     * Api also posts its callbacks to the main looper, so tick and poll's callback never touch the
     * seen set concurrently.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            poll()
            // The next run is timed from when poll issues its request, not from its response.
            handler.postDelayed(this, 60000L)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startForegroundCompat(buildOngoing())
        // First poll after 4 s, then every 60 s through tick.
        handler.postDelayed(tick, 4000)
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the pending tick would keep polling after the service is gone.
        handler.removeCallbacks(tick)
    }

    private fun poll() {
        Log.d("ORDER_NOTI", "poll run")
        // auth=false sends no token, so polling also works when logged out.
        Api.get("/ordersPub", auth = false) { r ->
            val arr = Api.arr(r)
            Log.d("ORDER_NOTI", "poll result status=${r.status} code=${r.code} n=${arr?.length() ?: -1}")
            // A failed request, or a body without a "data" array, skips this round and leaves the
            // stored set unchanged.
            if (arr == null) return@get
            val seen = Prefs.seenOrders()
            if (!Prefs.seenInited()) {
                // 首次运行：只建立基线，不把存量单当"新单"通知
                for (i in 0 until arr.length()) seen.add(arr.getJSONObject(i).optString("order_no"))
                Prefs.setSeenOrders(seen)
                Log.d("ORDER_NOTI", "baseline set n=${arr.length()}")
                return@get
            }
            val fresh = ArrayList<NewOrder>()
            var changed = false
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val no = o.optString("order_no")
                // Empty numbers are never stored. A number repeated within one response is handled
                // once, since it is added to seen on first sight.
                if (no.isEmpty() || seen.contains(no)) continue
                seen.add(no)
                changed = true
                // Non-open orders are still marked seen, so an order first met as closed never
                // alerts, even if it later reads open.
                if (o.optString("status") == "open") {
                    fresh.add(NewOrder(o.optString("title"), Ui.money(o.optDouble("amount")), no))
                }
            }
            Log.d("ORDER_NOTI", "scan changed=$changed fresh=${fresh.size}")
            // Writes only when a number was added, so a quiet poll saves nothing.
            if (changed) Prefs.setSeenOrders(seen)
            for (o in fresh) notify(o)
        }
    }

    private fun notify(o: NewOrder) {
        val open = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("tab", "hall")
        }
        // The per-order request code keeps each order's PendingIntent separate. FLAG_IMMUTABLE is
        // added from API 23.
        val pi = PendingIntent.getActivity(
            this, o.no.hashCode(), open,
            PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        )
        val n = Notification.Builder(this, CH_NOTIFY)
            .setSmallIcon(R.drawable.ic_hall)
            .setContentTitle("🔥 新订单：${o.title}")
            .setContentText("${o.amt} 积分 · ${o.no} · 点击去抢单")
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        try {
            // The notification id equals the request code, so two numbers with equal hashes share
            // one notification slot and the later alert replaces the earlier one.
            nm().notify(o.no.hashCode(), n)
        } catch (e: Exception) {
            /* 通知失败不影响后台轮询 */
        }
    }

    private fun buildOngoing(): Notification {
        val open = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The fixed request code 1 serves the ongoing notification that just opens the app.
        val pi = PendingIntent.getActivity(
            this, 1, open,
            PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        )
        return Notification.Builder(this, CH_RUNNING)
            .setSmallIcon(R.drawable.ic_hall)
            .setContentTitle("云帆派单")
            .setContentText("新订单实时通知运行中")
            .setOngoing(true)
            .setContentIntent(pi)
            .build()
    }

    /**
     * Channels are created before startForeground, because from API 26 the notification must name
     * an existing channel.
     */
    private fun startForegroundCompat(n: Notification) {
        ensureChannels()
        // From API 34 a foreground service type must be passed here, and it has to match the type
        // declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) startForeground(NOTI_ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        else startForeground(NOTI_ID, n)
    }

    private fun ensureChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Low importance for the persistent status and high for order alerts. Re-creating an
        // existing channel only updates its name and description.
        nm().createNotificationChannel(NotificationChannel(CH_RUNNING, "后台运行", NotificationManager.IMPORTANCE_LOW).apply {
            description = "派单通知服务运行状态"
        })
        nm().createNotificationChannel(NotificationChannel(CH_NOTIFY, "新订单通知", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "平台发布新订单时提醒"
        })
    }

    private fun nm() = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

    class NewOrder(val title: String, val amt: String, val no: String)

    companion object {
        private const val NOTI_ID = 101
        private const val CH_RUNNING = "pm_running"
        private const val CH_NOTIFY = "pm_new_order"

        /**
         * startForegroundService obliges the service to call startForeground soon, which onCreate
         * does first. Exceptions such as background-start refusals are swallowed, so the call can
         * silently do nothing.
         */
        fun ensure(ctx: Context) {
            try {
                val i = Intent(ctx, NewOrderService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(i) else ctx.startService(i)
            } catch (e: Exception) {
            }
        }

        /**
         * Stopping triggers onDestroy, which cancels the pending poll.
         */
        fun stop(ctx: Context) {
            try {
                ctx.stopService(Intent(ctx, NewOrderService::class.java))
            } catch (e: Exception) {
            }
        }
    }
}
