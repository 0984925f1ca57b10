/*
 * Receives WeChat SDK callbacks for this app. The launching or re-delivered intent is handed to
 * the shared WxSdkApi.api, which calls back onResp on this activity. For pay responses, onResp
 * stores the error code in WxSdkApi.lastErr and shows a toast chosen by that code. WxSdkApi.api
 * must be set before a callback arrives, or the activity closes at once.
 */
package cn.melrilix.pm.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.melrilix.pm.util.Ui
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The SDK answers false for an intent that it can't read; close then too.
            if (WxSdkApi.api?.handleIntent(intent, this) != true) finish()
        } catch (e: Exception) {
            // An exception while the SDK reads the intent also closes the activity.
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that getIntent returns the newest intent, not the one from onCreate.
        setIntent(intent)
        try {
            // Unlike onCreate, a false or null result here leaves the activity open.
            WxSdkApi.api?.handleIntent(intent, this)
        } catch (e: Exception) {}
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Kept in the shared object, which outlives this activity.
            WxSdkApi.lastErr = resp.errCode
            val msg = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> "✅ 微信支付完成，系统正在自动对账入账，回到钱包页余额自动刷新"
                BaseResp.ErrCode.ERR_USER_CANCEL -> "已取消支付（3分钟内重新点提交可再次拉起）"
                else -> "支付未成功：${resp.errStr ?: "错误码${resp.errCode}"}"
            }
            // Uses applicationContext because this activity finishes right after.
            Ui.toast(applicationContext, msg)
        }
        // Runs for every response, whether pay or not, and also for a null one.
        finish()
    }
}
