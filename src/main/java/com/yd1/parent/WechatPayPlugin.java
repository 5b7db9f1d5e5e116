/*
 * Bridges web payment requests to the WeChat open SDK. pay validates the signed order fields,
 * stores the app id in a static for the callback activity, sends a PayReq and parks the kept-alive
 * call in pendingPayCall. The result arrives later through the static handlePayResult, which
 * reaches the plugin through the static instance set in load. Only one payment is pending at a
 * time, because a new pay rejects and releases the older one.
 */
package com.yd1.parent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 原生微信支付插件。
 * <p>
 * 调用微信开放平台 SDK，唤起微信收银台；支付回调由 {@link com.yd1.parent.wxapi.WXPayEntryActivity} 返回。
 */
@CapacitorPlugin(name = "WechatPay")
public class WechatPayPlugin extends Plugin {

    /**
     * Set in load; while it is null, handlePayResult drops any result.
     */
    private static WechatPayPlugin instance;
    /**
     * Holds the app id last passed to pay. It is the default for isWechatInstalled and the id
     * WXPayEntryActivity builds its API with.
     */
    private static String lastAppId = "";

    private PluginCall pendingPayCall;

    @Override
    public void load() {
        instance = this;
    }

    public static String getLastAppId() {
        return lastAppId != null ? lastAppId : "";
    }

    @PluginMethod
    public void isWechatInstalled(PluginCall call) {
        String appId = call.getString("appId", lastAppId);
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), appId, true);
        JSObject ret = new JSObject();
        ret.put("installed", api.isWXAppInstalled());
        call.resolve(ret);
    }

    @PluginMethod
    public void pay(PluginCall call) {
        String appId = call.getString("appId");
        String partnerId = call.getString("partnerId");
        String prepayId = call.getString("prepayId");
        // packageValue is optional and defaults to Sign=WXPay; every other field is required, and
        // any blank one rejects the call before the SDK is touched.
        String packageValue = call.getString("packageValue", "Sign=WXPay");
        String nonceStr = call.getString("nonceStr");
        String timeStamp = call.getString("timeStamp");
        String sign = call.getString("sign");

        if (isBlank(appId) || isBlank(partnerId) || isBlank(prepayId)
            || isBlank(nonceStr) || isBlank(timeStamp) || isBlank(sign)) {
            call.reject("缺少微信支付参数");
            return;
        }

        // This is recorded before the install check, so even an attempt that is then rejected
        // changes the id used by the callback activity.
        lastAppId = appId;
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), appId, true);
        api.registerApp(appId);

        if (!api.isWXAppInstalled()) {
            call.reject("未安装微信，请先安装微信后再支付");
            return;
        }

        // The earlier call is settled and released before it is replaced, so it is not left open
        // on the bridge.
        if (pendingPayCall != null) {
            pendingPayCall.reject("已有支付进行中");
            pendingPayCall.release(bridge);
            pendingPayCall = null;
        }

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        // sendReq only reports whether the request was handed off; the payment outcome arrives
        // later through handlePayResult.
        boolean sent = api.sendReq(req);
        if (!sent) {
            call.reject("无法拉起微信支付，请确认开放平台已绑定包名 com.yd1.parent");
            return;
        }

        // Keep-alive is set only after a successful send, so every earlier return leaves the call
        // settled in the normal way.
        call.setKeepAlive(true);
        pendingPayCall = call;
    }

    /**
     * Called from WXPayEntryActivity. The pending call is taken and cleared first, so a duplicate
     * result finds nothing and is ignored; the settled call is released from the bridge.
     */
    public static void handlePayResult(int errCode, String errStr) {
        WechatPayPlugin plugin = instance;
        if (plugin == null) {
            return;
        }
        PluginCall call = plugin.pendingPayCall;
        plugin.pendingPayCall = null;
        if (call == null) {
            return;
        }

        // For example, errCode -1 with an empty errStr is rejected with the message 微信支付失败(-1) and
        // code "-1".
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            JSObject ret = new JSObject();
            ret.put("errCode", BaseResp.ErrCode.ERR_OK);
            ret.put("message", "ok");
            call.resolve(ret);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            call.reject("已取消支付", String.valueOf(errCode));
        } else {
            String message = errStr != null && !errStr.isEmpty() ? errStr : "微信支付失败(" + errCode + ")";
            call.reject(message, String.valueOf(errCode));
        }
        call.release(plugin.bridge);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
