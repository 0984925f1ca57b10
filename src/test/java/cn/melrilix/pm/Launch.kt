package cn.melrilix.pm

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start (see README): LubApp, then the launcher activity that the manifest names, as a phone
 * launches them; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val act = Robolectric.buildActivity(cls, intent).setup().get()
        Stub.until { true }
        println("== ${app.javaClass.simpleName} > ${act.javaClass.simpleName}")
        Stub.texts(act.window.decorView).forEach { println("  $it") }
    }
}
