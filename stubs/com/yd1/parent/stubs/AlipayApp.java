package com.yd1.parent.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

import java.util.Map;

/**
 * Stand-in for the Alipay app, a payment host that can't be had here. Installed as
 * com.eg.android.AlipayGphone, it answers the Alipay SDK's IAlixPay bind and pay call as the app
 * does, with a result string that the SDK parses. It answers unpaid (6001: the user left the
 * cashier) unless a test calls answer().
 */
public final class AlipayApp {

    public static final String PACKAGE = "com.eg.android.AlipayGphone";
    private static String result;

    private AlipayApp() {}

    public static void install(Application app) {
        answer("6001", "用户中途取消");
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 100;
        info.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(PACKAGE + ".IAlixPay").setPackage(PACKAGE),
            new ComponentName(PACKAGE, PACKAGE + ".IAlixPay"), new Cashier());
    }

    /** How the cashier ends the next payments: for tests only. */
    public static void answer(String resultStatus, String memo) {
        result = "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
    }

    private static final class Cashier extends IAlixPay.Stub {
        /**
         * Both pay calls ignore the order and return the preset result, unlike the Alipay app,
         * which processes the order it is given.
         */
        @Override public String pay02(String orderInfo, Map extras) { return result; }
        @Override public String Pay(String orderInfo) { return result; }
        @Override public int getVersion() { return 3; }
        @Override public String test() { return ""; }
        @Override public String prePay(String orderInfo) { return ""; }
        @Override public boolean manager(String command) { return false; }
        @Override public void deployFastConnect() {}
        @Override public void registerCallback(IRemoteServiceCallback callback) {}
        @Override public void registerCallback03(IRemoteServiceCallback callback, String s, Map m) {}
        @Override public void unregisterCallback(IRemoteServiceCallback callback) {}
        @Override public void r03(String a, String b, Map m) {}
    }
}
