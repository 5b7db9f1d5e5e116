package com.yd1.parent.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;
import com.yd1.parent.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the web page's JavaScript side of Capacitor's bridge (the web app is not part of
 * this project), and for the Android host that starts the activities the app asks for. main() is
 * the start command: it starts MainActivity as the launcher does, prints what the window shows,
 * then posts each plugin call read from standard input and prints the bridge's reply.
 */
public final class Page {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(
        MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    public final MainActivity activity = controller.get();
    public final WebView webView = activity.getBridge().getWebView();
    private int callbackId;

    /** Posts a plugin call as native-bridge.js does, 5 s after the last; returns its callback id once it ran. */
    public String post(String pluginId, String methodName, String options) throws Exception {
        // Advances the main looper 5 s before each call, which native-bridge.js does not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String id = String.valueOf(++callbackId);
        JSONObject message = new JSONObject().put("type", "message").put("callbackId", id)
            .put("pluginId", pluginId).put("methodName", methodName).put("options", new JSONObject(options));
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        CountDownLatch done = new CountDownLatch(1);
        activity.getBridge().execute(done::countDown);
        // Blocks until the bridge's task queue reaches this marker, unlike native-bridge.js, whose
        // postMessage returns without waiting.
        done.await();
        return id;
    }

    /** The bridge's reply to a call, starting the activities asked for meanwhile; null after 20 s. */
    public JSONObject reply(String id) throws Exception {
        String key = "\"callbackId\":\"" + id + "\"";
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                String target = next.getComponent().getClassName();
                if (WechatApp.PACKAGE.equals(next.getComponent().getPackageName())) {
                    WechatApp.receive(app, next);
                } else if (target.startsWith(app.getPackageName())) {
                    Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), next).setup();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (String js : ((SystemWebView) Shadow.extract(webView)).scripts) {
                if (js.startsWith("window.Capacitor.fromNative(") && js.contains(key)) {
                    return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
                }
            }
        }
        return null;
    }

    public JSONObject call(String pluginId, String methodName, String options) throws Exception {
        return reply(post(pluginId, methodName, options));
    }

    /** A reply in short: the data of a success, else the error's message and code. */
    public static String brief(JSONObject reply) {
        JSONObject error = reply.optJSONObject("error");
        return error == null ? reply.optString("data") : error.optString("message") + " " + error.optString("code");
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            Page page = new Page();
            AlipayApp.install(page.app);
            WechatApp.install(page.app);
            Window window = page.activity.getWindow();
            System.out.printf("window: statusBar=#%06X navigationBar=#%06X webView=#%06X actionBar=%s url=%s%n",
                window.getStatusBarColor() & 0xFFFFFF, window.getNavigationBarColor() & 0xFFFFFF,
                shadowOf(page.webView).getBackgroundColor() & 0xFFFFFF,
                page.activity.getSupportActionBar() != null && page.activity.getSupportActionBar().isShowing() ? "shown" : "none",
                shadowOf(page.webView).getLastLoadedUrl());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) continue;
                JSONObject call = new JSONObject(line);
                System.out.println(page.call(call.getString("pluginId"), call.getString("methodName"),
                    call.optString("options", "{}")));
            }
        }
    }
}
