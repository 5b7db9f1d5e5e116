/*
 * Hosts the Capacitor web view, registers both native payment plugins and forces one dark look: no
 * action bar, edge-to-edge layout, and the same BG color on the system bars, window, decor,
 * content view and web view. The bar styling is reapplied on resume, on regaining focus and on
 * every configuration change, so it survives anything that resets system bar state. In landscape
 * the status bar is hidden and only shows transiently when swiped in.
 */
package com.yd1.parent;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    private static final int BG = Color.parseColor("#050808");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate because the Capacitor bridge is built there
        // and only knows the classes registered by then.
        registerPlugin(WechatPayPlugin.class);
        registerPlugin(AlipayPayPlugin.class);
        super.onCreate(savedInstanceState);
        hideNativeActionBar();
        applyImmersiveDarkChrome();
        // Runs after super.onCreate because the bridge and its web view exist only once the parent
        // has created them; the method returns early if either is still null.
        paintWebViewBlack();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyImmersiveDarkChrome();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyImmersiveDarkChrome();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyImmersiveDarkChrome();
    }

    private void hideNativeActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void applyImmersiveDarkChrome() {
        Window window = getWindow();
        if (window == null) return;

        // 手机 + 平板统一：黑底、不占位、内容不缩放（跟随横竖屏）
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        WindowCompat.setDecorFitsSystemWindows(window, false);

        window.setStatusBarColor(BG);
        window.setNavigationBarColor(BG);
        window.setBackgroundDrawable(new ColorDrawable(BG));

        View decorView = window.getDecorView();
        decorView.setBackgroundColor(BG);
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) contentView.setBackgroundColor(BG);

        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, decorView);
        if (insetsController != null) {
            // Turning light appearance off selects dark-background mode, so the system bar icons
            // render light against BG.
            insetsController.setAppearanceLightStatusBars(false);
            insetsController.setAppearanceLightNavigationBars(false);
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

            // Orientation is read on every call, so a rotation delivered through
            // onConfigurationChanged switches between hiding and showing the status bar.
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                // 平板/手机横屏：收起状态栏条带，全屏显示，不计入宽高、不缩放 UI
                insetsController.hide(WindowInsetsCompat.Type.statusBars());
            } else {
                insetsController.show(WindowInsetsCompat.Type.statusBars());
            }

        }
    }

    /**
     * Called once from onCreate; the web view's parent is painted too, so no other color shows in
     * the area it covers around the web view.
     */
    private void paintWebViewBlack() {
        if (bridge == null) return;
        WebView webView = bridge.getWebView();
        if (webView == null) return;
        webView.setBackgroundColor(BG);
        ViewParent parent = webView.getParent();
        if (parent instanceof View) {
            ((View) parent).setBackgroundColor(BG);
        }
    }
}
