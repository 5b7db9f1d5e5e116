/*
 * Activity the WeChat SDK opens to deliver a payment result. It parses the intent with an API
 * built from the app id last used by WechatPayPlugin.pay, forwards pay responses to
 * WechatPayPlugin.handlePayResult and then closes itself. An intent the SDK does not handle is
 * reported as ERR_COMM.
 */
package com.yd1.parent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd1.parent.WechatPayPlugin;

/**
 * 微信支付回调入口（包名必须为 {包名}.wxapi.WXPayEntryActivity）。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(
            this,
            WechatPayPlugin.getLastAppId(),
            false
        );
        try {
            // When handleIntent succeeds, the activity is finished in onResp instead.
            if (!api.handleIntent(getIntent(), this)) {
                WechatPayPlugin.handlePayResult(BaseResp.ErrCode.ERR_COMM, "支付结果解析失败");
                finish();
            }
        } catch (Exception e) {
            // If the intent cannot be parsed or is not handled, the waiting call is still settled as
            // a failure so it does not hang.
            WechatPayPlugin.handlePayResult(BaseResp.ErrCode.ERR_COMM, "支付结果解析失败");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (api != null) {
            // A reused instance receives later results here; setIntent above keeps getIntent
            // current, and the new intent goes through the same handler.
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // 不处理
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses settle the pending call; any other response type just closes the
        // activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayPlugin.handlePayResult(resp.errCode, resp.errStr);
        }
        finish();
    }
}
