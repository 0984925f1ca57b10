package cn.melrilix.pm.wxapi

import com.tencent.mm.opensdk.openapi.IWXAPI

// 单例保存 IWXAPI 实例，供微信回调 Activity 使用
object WxSdkApi {
    /**
     * While null, both entry points skip handleIntent, so onResp never runs.
     */
    var api: IWXAPI? = null
    // 最近一次微信支付回调错误码，999 表示尚无回调
    var lastErr: Int = 999
}
