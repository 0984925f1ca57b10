package cn.melrilix.pm.ui

import cn.melrilix.pm.Stub
import cn.melrilix.pm.StubTest
import cn.melrilix.pm.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : StubTest() {
    @Test fun freshInstallShowsTheLoginForm() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val shown = Stub.texts(act.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("[账户]", "[密码]", "登  录")))
        assertEquals(null, shadowOf(act).nextStartedActivity)
    }

    @Test fun storedTokenForwardsToMainOnTheHomeTab() {
        Stub.login()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(login.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(cn.melrilix.pm.R.id.tab_home, main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(cn.melrilix.pm.R.id.bottomNav).selectedItemId)
    }

    @Test fun loginAgainstTheStubStoresTheTokenAndOpensMain() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        act.findViewById<android.widget.EditText>(cn.melrilix.pm.R.id.etUser).setText("wang")
        act.findViewById<android.widget.EditText>(cn.melrilix.pm.R.id.etPwd).setText("123456")
        act.findViewById<android.view.View>(cn.melrilix.pm.R.id.btnLogin).performClick()
        Stub.until { act.isFinishing }
        assertTrue(Prefs.token().isNotEmpty())
        assertTrue(Prefs.me().contains("王建国"))
        assertEquals(MainActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }
}
