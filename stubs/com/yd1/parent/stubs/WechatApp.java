package com.yd1.parent.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

/**
 * Stand-in for the WeChat app, a payment host that can't be had here. Installed as com.tencent.mm
 * with the signature the WeChat OpenSDK checks; when the app's pay request reaches it, it answers as
 * WeChat does, with a PayResp sent through the SDK to the app's wxapi.WXPayEntryActivity. It
 * answers unpaid (-2: cancelled) unless a test calls answer().
 */
public final class WechatApp {

    public static final String PACKAGE = "com.tencent.mm";
    private static int errCode;
    private static String errStr;

    private WechatApp() {}

    public static void install(Application app) throws ReflectiveOperationException {
        answer(-2, "");
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(
            "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** How the cashier ends the next payments: for tests only. */
    public static void answer(int code, String message) {
        errCode = code;
        errStr = message;
    }

    /** Takes an activity start meant for WeChat; a pay request is answered. */
    public static void receive(Application app, Intent request) {
        String prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
        // Any request carrying a prepay id is answered with the preset code, unlike WeChat, which
        // checks the order and signature first.
        if (prepayId == null) return;
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.prepayId = prepayId;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getStringExtra("_mmessage_appPackage");
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp";
        MMessageActV2.send(app, args);
    }
}
