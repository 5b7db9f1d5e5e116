/*
 * Tests the WechatPay plugin through the bridge. The checks cover the installed check, how each
 * WeChat result code is reported, and what happens when two pays overlap. Each test starts with a
 * new Page. WechatApp.install registers the package, and WechatApp.answer sets the result of the
 * next pay.
 */
package com.yd1.parent;

import static org.junit.Assert.*;

import android.content.Intent;

import com.yd1.parent.stubs.Page;
import com.yd1.parent.stubs.WechatApp;
import com.yd1.parent.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatPayTest {
    /**
     * Left without its closing brace; pay and the overlap test append the sign field and "}".
     */
    private static final String ORDER = "{\"appId\":\"wx01\",\"partnerId\":\"19\",\"prepayId\":\"wx2\",\"nonceStr\":\"n\",\"timeStamp\":\"1\"";
    private final Page page = new Page();

    private String pay(String sign) throws Exception {
        return Page.brief(page.call("WechatPay", "pay", ORDER + ",\"sign\":\"" + sign + "\"}"));
    }

    @Test
    public void isWechatInstalled() throws Exception {
        assertEquals("{\"installed\":false}", Page.brief(page.call("WechatPay", "isWechatInstalled", "{}")));
        WechatApp.install(page.app);
        assertEquals("{\"installed\":true}", Page.brief(page.call("WechatPay", "isWechatInstalled", "{}")));
    }

    @Test
    public void pay() throws Exception {
        // A blank sign counts as a missing parameter, with an empty code.
        assertEquals("缺少微信支付参数 ", pay(" "));
        // This check runs before install, so it fails on the missing app.
        assertEquals("未安装微信，请先安装微信后再支付 ", pay("s"));
        WechatApp.install(page.app);
        // Right after install the answer is -2, which is reported as cancelled.
        assertEquals("已取消支付 -2", pay("s"));
        WechatApp.answer(0, "");
        // Code 0 resolves with data; the other codes reject.
        assertEquals("{\"errCode\":0,\"message\":\"ok\"}", pay("s"));
        WechatApp.answer(-1, "签名错误");
        assertEquals("签名错误 -1", pay("s"));
        WechatApp.answer(-3, "");
        // With an empty errStr, the message is built from the code.
        assertEquals("微信支付失败(-3) -3", pay("s"));
    }

    @Test
    public void aSecondPayRejectsTheFirstAndAnIntentNotHandledFailsThePay() throws Exception {
        WechatApp.install(page.app);
        // Both pays are posted before any reply is read, so the second arrives while the first is
        // still open.
        String first = page.post("WechatPay", "pay", ORDER + ",\"sign\":\"s\"}");
        String second = page.post("WechatPay", "pay", ORDER + ",\"sign\":\"s\"}");
        // The entry activity gets an Intent with no pay response in it.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup();
        assertEquals("已有支付进行中 ", Page.brief(page.reply(first)));
        // The pay still open then fails, and its result cannot be parsed.
        assertEquals("支付结果解析失败 -1", Page.brief(page.reply(second)));
    }
}
