/*
 * Checks the new-order notification service and the boot receiver against the stub. It tests that
 * starting the main screen starts the service and that the first poll only records seen orders. It
 * also tests that later polls notify open new orders and that a boot broadcast starts the service
 * only when a token is stored.
 */
package cn.melrilix.pm.notify

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import cn.melrilix.pm.Stub
import cn.melrilix.pm.StubTest
import cn.melrilix.pm.ui.MainActivity
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The new-order service and the boot receiver that restarts it. */
class NewOrderServiceTest : StubTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val nm get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test fun notifiesEachNewOpenOrderAfterTheFirstPoll() {
        val zhao = Stub.login("zhao")
        Stub.main()
        assertEquals(NewOrderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Robolectric only records a started service, so a separate instance is built here to
        // check the foreground notification it shows on create.
        val service = Robolectric.buildService(NewOrderService::class.java).create().get()
        assertEquals("新订单实时通知运行中", shadowOf(shadowOf(service).lastForegroundNotification).contentText)

        // Advancing the main looper's clock lets delayed work posted on it run. until then waits
        // for the first poll's reply to mark orders as seen, after which the foreground
        // notification is the only one.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        Stub.until { cn.melrilix.pm.util.Prefs.seenInited() }
        assertEquals(1, nm.allNotifications.size)

        fun publish(need: String) = Stub.api("/publish", JSONObject().put("contact", "冯").put("phone", "13900000010").put("address", "上城区").put("need", need), zhao)
        publish("厨房翻新一下"); publish("墙面刷白两间")
        Stub.api("/orders/6/claim", JSONObject().put("mode", 1), zhao)
        // Two orders are published and order 6 is claimed before the next poll. A count of two
        // means the foreground notification plus exactly one new-order notification.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        Stub.until { nm.allNotifications.size == 2 }
        val n = nm.allNotifications.first { it.channelId == "pm_new_order" }
        assertEquals("🔥 新订单：局改需求 · 厨房翻新一下", shadowOf(n).contentTitle)
        assertEquals(true, shadowOf(n).contentText.startsWith("200 积分 · PM"))
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name to "hall", open.component!!.className to open.getStringExtra("tab"))
    }

    @Test fun bootStartsTheServiceOnlyWithAToken() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedService)
        Stub.login()
        // Calling the receiver directly with the locked-boot action, even after login, must start
        // nothing; only the plain boot broadcast below does.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        assertNull(shadowOf(app).nextStartedService)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        assertEquals(NewOrderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
