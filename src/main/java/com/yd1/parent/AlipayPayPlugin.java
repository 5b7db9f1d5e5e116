/*
 * Exposes two Capacitor calls to the web layer: one checks whether the Alipay package is
 * installed, and one hands a server-built order string to the SDK's PayTask on a background
 * thread. The pay call is kept alive across that thread. It resolves for status 9000 or 8000,
 * rejects with code 6001 on cancel, and otherwise rejects with the SDK memo or a fallback message
 * that includes the status.
 */
package com.yd1.parent;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Map;

/**
 * 原生支付宝 APP 支付插件。
 * <p>
 * resultStatus "9000"/"8000" 成功 · "6001" 用户取消 · 其它看 memo。
 */
@CapacitorPlugin(name = "AlipayPay")
public class AlipayPayPlugin extends Plugin {

  private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

  @PluginMethod
  public void isAlipayInstalled(PluginCall call) {
    JSObject ret = new JSObject();
    ret.put("installed", isPackageInstalled(ALIPAY_PACKAGE));
    call.resolve(ret);
  }

  @PluginMethod
  public void pay(PluginCall call) {
    String orderString = call.getString("orderString");
    // A whitespace-only order string is refused here, before any thread is started or the call is
    // kept alive.
    if (orderString == null || orderString.trim().isEmpty()) {
      call.reject("缺少支付宝 orderString");
      return;
    }

    Activity activity = getActivity();
    if (activity == null) {
      call.reject("Activity 不可用");
      return;
    }

    call.setKeepAlive(true);
    // payV2 blocks until the cashier returns, so it runs off the main thread; keepAlive holds the
    // call open until this thread resolves or rejects it, then it is released.
    new Thread(() -> {
      try {
        PayTask payTask = new PayTask(activity);
        Map<String, String> result = payTask.payV2(orderString, true);
        // A null result map gives an empty status, which matches no known code and falls to the
        // generic failure branch, producing the message 支付宝支付失败().
        String resultStatus = result != null ? result.get("resultStatus") : "";
        String memo = result != null ? result.get("memo") : "";

        if ("9000".equals(resultStatus) || "8000".equals(resultStatus)) {
          JSObject ret = new JSObject();
          ret.put("resultStatus", resultStatus);
          ret.put("memo", memo != null ? memo : "ok");
          call.resolve(ret);
        } else if ("6001".equals(resultStatus)) {
          call.reject("已取消支付", resultStatus);
        } else {
          call.reject(memo != null && !memo.isEmpty() ? memo : "支付宝支付失败(" + resultStatus + ")", resultStatus);
        }
      } catch (Exception e) {
        call.reject(e.getMessage() != null ? e.getMessage() : "支付宝调起失败");
      } finally {
        call.release(bridge);
      }
    }, "yd1-alipay-pay").start();
  }

  /**
   * Returns true only if the package manager resolves the name; any exception, including
   * not-found, is reported as not installed.
   */
  private boolean isPackageInstalled(String pkg) {
    try {
      PackageManager pm = getContext().getPackageManager();
      pm.getPackageInfo(pkg, 0);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
