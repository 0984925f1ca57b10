/*
 * Drives LoginActivity and RegisterActivity against the stub server. It covers the form on a fresh
 * install, forwarding when a token is stored, successful and refused logins, and browsing without
 * an account. It also covers registration ending in an account under review, and a refused
 * duplicate name. Replies are handled through Stub.until, and each test starts from reseeded data
 * through StubTest.
 */
package cn.melrilix.pm.ui

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cn.melrilix.pm.R
import cn.melrilix.pm.Stub
import cn.melrilix.pm.Stub.dialog
import cn.melrilix.pm.Stub.press
import cn.melrilix.pm.StubTest
import cn.melrilix.pm.started
import cn.melrilix.pm.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login, registration and the public page against the stub. */
class LoginTest : StubTest() {
    /**
     * Fills both fields and taps login but does not wait; callers use Stub.until for anything that
     * depends on the stub's reply.
     */
    private fun login(user: String, pwd: String): LoginActivity {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        act.findViewById<EditText>(R.id.etUser).setText(user)
        act.findViewById<EditText>(R.id.etPwd).setText(pwd)
        act.findViewById<View>(R.id.btnLogin).performClick()
        return act
    }

    @Test fun freshInstallShowsTheLoginForm() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val shown = Stub.texts(act.window.decorView)
        // Stub.texts shows hints in brackets, so the first two expected entries are the empty
        // fields' hints; the whole list serves as the failure message.
        assertTrue(shown.toString(), shown.containsAll(listOf("[账户]", "[密码]", "登  录")))
        assertNull(shadowOf(act).nextStartedActivity)
    }

    @Test fun storedTokenForwardsToMainOnTheHomeTab() {
        Stub.login()
        // With a token from Stub.login, setup alone forwards to MainActivity and finishes, without
        // any tap. The recorded intent is then used to start MainActivity and check that it opens
        // on HomeFragment.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(login.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragBox) is cn.melrilix.pm.ui.fragments.HomeFragment)
    }

    @Test fun loginAgainstTheStubStoresTheTokenAndOpensMain() {
        val act = login("wang", "123456")
        Stub.until { act.isFinishing }
        assertTrue(Prefs.token().isNotEmpty())
        assertTrue(Prefs.me().contains("王建国"))
        assertEquals(MainActivity::class.java.name, act.started())
    }

    @Test fun loginRefusals() {
        // An empty password is refused at once with a toast, and the button is left enabled. A
        // wrong one goes to the stub, so the test waits until the button is enabled before reading
        // the toast and checking that the screen stays open.
        val empty = login("wang", "")
        assertEquals("请填写账户和密码", ShadowToast.getTextOfLatestToast())
        assertTrue(empty.findViewById<View>(R.id.btnLogin).isEnabled)

        val wrong = login("wang", "nope")
        Stub.until { wrong.findViewById<View>(R.id.btnLogin).isEnabled }
        assertEquals("账户或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(wrong.isFinishing)
    }

    @Test fun browseOpensHomeWithoutLogin() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        act.findViewById<View>(R.id.tvPub).performClick()
        assertEquals("home", shadowOf(act).nextStartedActivity.getStringExtra("tab"))
        assertTrue(act.isFinishing)
    }

    @Test fun registerThenLoginIsUnderReview() {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        reg.findViewById<View>(R.id.tvAgree).performClick()
        Stub.until { Stub.title() == "入驻协议" }
        assertTrue(shadowOf(dialog()).message.startsWith("入驻协议："))

        // All fields are filled but the checkbox is not ticked, so the submit below must be
        // refused with the agreement toast, read right after the click without waiting.
        mapOf(R.id.etUser to "sun", R.id.etPwd to "654321", R.id.etName to "孙师傅", R.id.etPhone to "13700000000")
            .forEach { (id, v) -> reg.findViewById<EditText>(id).setText(v) }
        reg.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("请先阅读并勾选同意《入驻协议》", ShadowToast.getTextOfLatestToast())

        reg.findViewById<CheckBox>(R.id.cbAgree).isChecked = true
        reg.findViewById<View>(R.id.btnSubmit).performClick()
        Stub.until { Stub.title() == "提交成功" }
        press()
        Stub.until { reg.isFinishing }

        // Logging in as the account just registered shows a dialog that cannot be cancelled, keeps
        // the login screen open and stores no token.
        val review = login("sun", "654321")
        Stub.until { Stub.title() == "审核中" }
        assertFalse(shadowOf(dialog()).isCancelable)
        assertFalse(review.isFinishing)
        assertEquals("", Prefs.token())
    }

    @Test fun registerRefusesATakenName() {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        reg.findViewById<EditText>(R.id.etUser).setText("wang")
        reg.findViewById<EditText>(R.id.etPwd).setText("x")
        reg.findViewById<CheckBox>(R.id.cbAgree).isChecked = true
        reg.findViewById<View>(R.id.btnSubmit).performClick()
        // The stub refuses the taken name wang. Waiting until the button is enabled gives the
        // reply time to be handled before the toast is read.
        Stub.until { reg.findViewById<View>(R.id.btnSubmit).isEnabled }
        assertEquals("该账户名已被占用", ShadowToast.getTextOfLatestToast())
        assertFalse(reg.isFinishing)
    }
}
