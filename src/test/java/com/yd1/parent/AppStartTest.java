package com.yd1.parent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowCompat;

import com.yd1.parent.stubs.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A full ARGB int: the getters return alpha too, so the color must be fully opaque to match.
     */
    private static final int BG = 0xFF050808;

    @Test
    public void startsDarkWithPluginsAndPageAndHidesStatusBarInLandscape() {
        Page page = new Page();
        assertNotNull(page.activity.getBridge().getPlugin("WechatPay"));
        assertNotNull(page.activity.getBridge().getPlugin("AlipayPay"));
        assertEquals("https://localhost", shadowOf(page.webView).getLastLoadedUrl());
        ActionBar bar = page.activity.getSupportActionBar();
        // Passes when there is no action bar or when it is present but hidden.
        assertTrue(bar == null || !bar.isShowing());
        Window window = page.activity.getWindow();
        View decor = window.getDecorView();
        assertEquals(BG, window.getStatusBarColor());
        assertEquals(BG, window.getNavigationBarColor());
        assertEquals(BG, ((ColorDrawable) decor.getBackground()).getColor());
        assertEquals(BG, ((ColorDrawable) page.activity.findViewById(android.R.id.content).getBackground()).getColor());
        assertEquals(BG, shadowOf(page.webView).getBackgroundColor());
        // False means the status bar icons are light, which suits the dark background.
        assertFalse(WindowCompat.getInsetsController(window, decor).isAppearanceLightStatusBars());
        assertTrue(decor.getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));

        // "+land" changes only the orientation of the current qualifiers. configurationChange
        // sends it to the running activity, and idling the main looper runs the posted work before
        // the insets are read.
        RuntimeEnvironment.setQualifiers("+land");
        page.controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        // Same instance means the change was handled in place, so decor taken before still belongs
        // to the live window.
        assertSame(page.activity, page.controller.get());
        assertFalse(decor.getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));
    }
}
