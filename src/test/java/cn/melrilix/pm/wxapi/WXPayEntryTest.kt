/*
 * Tests WeChat's pay callback activity by building it directly and calling its `onResp` with
 * hand-made responses. Its result depends on `WxSdkApi.api` having been set up by the wallet tab.
 * For a pay response it records the error code in `WxSdkApi.lastErr`, shows a toast for that code
 * and finishes.
 */
package cn.melrilix.pm.wxapi

import android.content.Intent
import cn.melrilix.pm.R
import cn.melrilix.pm.Stub
import cn.melrilix.pm.StubTest
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** WeChat's pay callback. WeChat itself is absent, so its responses are handed to onResp here. */
class WXPayEntryTest : StubTest() {
    /**
     * An empty intent carries no WeChat payload for the activity to read.
     */
    private fun entry() = Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent()).setup().get()

    @Test fun closesOnAnUnreadableIntentAndRecordsPayResponses() {
        Stub.login()
        Stub.main(R.id.tab_wallet)
        Stub.until { WxSdkApi.api != null }
        // It finishes right away when the intent cannot be read.
        assertTrue(entry().isFinishing)

        // A success, a user cancel and a general error each map to their own toast, and the error
        // toast includes `errStr`.
        mapOf(BaseResp.ErrCode.ERR_OK to "✅ 微信支付完成，系统正在自动对账入账，回到钱包页余额自动刷新",
            BaseResp.ErrCode.ERR_USER_CANCEL to "已取消支付（3分钟内重新点提交可再次拉起）",
            BaseResp.ErrCode.ERR_COMM to "支付未成功：签名错误").forEach { (code, msg) ->
            val act = entry()
            act.onResp(PayResp().apply { errCode = code; errStr = "签名错误" })
            assertEquals(code, WxSdkApi.lastErr)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
            assertTrue(act.isFinishing)
        }
        val other = entry()
        other.onResp(SendAuth.Resp().apply { errCode = 7 })
        // `mapOf` keeps insertion order, so `ERR_COMM` is the last code recorded by the loop. The
        // unchanged value shows that an auth response is not recorded.
        assertEquals(BaseResp.ErrCode.ERR_COMM, WxSdkApi.lastErr)
        assertTrue(other.isFinishing)
    }
}
