/*
 * Tests the AlipayPay plugin the way the page calls it: each call posts JSON options over the
 * bridge and waits for the reply, which Page.brief cuts down to the success data or to "message
 * code". AlipayApp.install registers the Alipay package and its pay service. Each test starts with
 * a new Page. AlipayApp.answer sets how the next pay ends.
 */
package com.yd1.parent;

import static org.junit.Assert.*;

import com.yd1.parent.stubs.AlipayApp;
import com.yd1.parent.stubs.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest {
    private final Page page = new Page();

    private String pay(String orderString) throws Exception {
        // orderString is pasted into the JSON without escaping, so tests pass only plain text with
        // no quotes.
        return Page.brief(page.call("AlipayPay", "pay", "{\"orderString\":\"" + orderString + "\"}"));
    }

    @Test
    public void isAlipayInstalled() throws Exception {
        assertEquals("{\"installed\":false}", Page.brief(page.call("AlipayPay", "isAlipayInstalled", "{}")));
        AlipayApp.install(page.app);
        assertEquals("{\"installed\":true}", Page.brief(page.call("AlipayPay", "isAlipayInstalled", "{}")));
    }

    @Test
    public void pay() throws Exception {
        AlipayApp.install(page.app);
        // A blank orderString is rejected with an empty code, so the brief ends in a space.
        assertEquals("缺少支付宝 orderString ", pay(" "));
        // Right after install the answer is 6001, which is reported as a cancelled payment.
        assertEquals("已取消支付 6001", pay("app_id=1"));
        AlipayApp.answer("9000", "处理成功");
        assertEquals("{\"resultStatus\":\"9000\",\"memo\":\"处理成功\"}", pay("app_id=1"));
        AlipayApp.answer("4000", "订单支付失败");
        assertEquals("订单支付失败 4000", pay("app_id=1"));
        AlipayApp.answer("6002", "");
        // With an empty memo, the error message is built from the status instead.
        assertEquals("支付宝支付失败(6002) 6002", pay("app_id=1"));
    }
}
