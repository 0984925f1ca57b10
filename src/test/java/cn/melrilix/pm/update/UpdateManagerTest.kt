/*
 * Tests the update check and the content patch by writing `update.json` and the APK onto the
 * stub's update host and then watching dialogs, toasts and started intents. The tests cover
 * installing a newer version, with the install-permission detour and the FileProvider install
 * intent. They also cover a download that ends after the screen closed, a forced update that
 * cannot be dismissed and a too-small download, a host that gives no answer, and a patch that is
 * applied once.
 */
package cn.melrilix.pm.update

import android.app.AlertDialog
import cn.melrilix.pm.R
import cn.melrilix.pm.Stub
import cn.melrilix.pm.Stub.dialog
import cn.melrilix.pm.Stub.press
import cn.melrilix.pm.Stub.until
import cn.melrilix.pm.StubTest
import cn.melrilix.pm.text
import cn.melrilix.pm.util.Patch
import cn.melrilix.pm.visible
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Updates and the content patch, published by writing the stub's update host. */
class UpdateManagerTest : StubTest() {
    /**
     * The default APK body is 110 KiB of filler, and the forced-update test replaces it with a
     * tiny one to make the download fail.
     */
    private fun publish(code: Int, force: Boolean = false, apk: String = "x".repeat(110 * 1024)) {
        Stub.file("/app/pm/update.json", JSONObject().put("versionCode", code).put("versionName", "1.3.0").put("apk", "new.apk").put("force", force).toString())
        Stub.file("/app/pm/new.apk", apk)
    }

    @Test fun newVersionDownloadsAndAsksForInstallPermissionThenInstalls() {
        publish(116)
        val act = Stub.main()
        until { Stub.title() == "发现新版本 v1.3.0" }
        assertTrue(shadowOf(dialog()).isCancelable)
        press()
        until { Stub.title() == "需要安装权限" }
        press()
        val settings = shadowOf(act).nextStartedActivity
        // Without install permission the second press opens the unknown-sources setting for this
        // package.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES" to "package:cn.melrilix.pm", settings.action to settings.dataString)

        shadowOf(act.packageManager).setCanRequestPackageInstalls(true)
        // Once permission is granted, a second check shows the same version again.
        UpdateManager.check(act, true)
        until { Stub.title() == "发现新版本 v1.3.0" && dialog()!!.isShowing }
        press()
        until { shadowOf(act).peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
        // The APK is installed from the app's cache through its FileProvider.
        assertEquals("content://cn.melrilix.pm.fileprovider/cache/luban-pm-update.apk", shadowOf(act).nextStartedActivity.dataString)
    }

    @Test fun aDownloadEndingAfterTheScreenClosedAsksNothing() {
        publish(116)
        val act = Stub.main()
        shadowOf(act.packageManager).setCanRequestPackageInstalls(false)
        until { Stub.title() == "发现新版本 v1.3.0" }
        // The download is started and the activity finished before any reply is delivered.
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); act.finish()
        Stub.replies(UpdateManager)
        // No permission or result dialog replaces the update dialog once the activity is gone.
        assertEquals("发现新版本 v1.3.0", Stub.title())
    }

    @Test fun forcedUpdateCannotBeDismissedAndASmallDownloadFails() {
        publish(116, force = true, apk = "tiny")
        Stub.main()
        until { Stub.title() == "发现新版本 v1.3.0" }
        assertFalse(shadowOf(dialog()).isCancelable)
        // A forced update hides the dismiss button as well as blocking cancel.
        assertFalse(dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        press()
        // The four-byte body counts as a failed download.
        until { ShadowToast.getTextOfLatestToast() == "安装包下载失败，请到 www.pm-updates.example/app 手动下载" }
    }

    @Test fun manualCheckSaysWhenTheHostDoesNotAnswer() {
        // A null body leaves the host without an update file to serve.
        Stub.file("/app/pm/update.json", null)
        val act = Stub.main()
        UpdateManager.check(act, true)
        until { ShadowToast.getTextOfLatestToast() == "检查更新失败，请稍后重试" }
    }

    @Test fun aNewerPatchIsStoredOnceAndRefreshesHome() {
        // Version code 115 brings no new version, only patch version 1.
        Stub.file("/app/pm/update.json", """{"versionCode":115,"patch":{"ver":1,"url":"patch.json"}}""")
        val act = Stub.main()
        until { ShadowToast.getTextOfLatestToast() == "🔄 已自动加载内容补丁 v1" && act.text(R.id.tvNotice) == "元旦期间客服值班时间 9:00-18:00" }
        until { act.text(R.id.tvIntro).startsWith("年末局改旺季") && act.visible(R.id.tvNotice) }
        assertEquals(listOf("年末旺季", "卫生间翻新", "厨房改造", "防水补漏"), Stub.texts(act.findViewById(R.id.tagsBox)))
        // The applied patch version is stored as 1.
        assertEquals(1, Patch.ver())

        ShadowToast.reset()
        UpdateManager.check(act, true)
        until { ShadowToast.getTextOfLatestToast() == "已是最新版本 v1.2.13" }
        // After the reset only the up-to-date toast is counted, so the stored patch was not loaded
        // a second time.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
