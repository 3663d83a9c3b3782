/*
 * Covers three helpers. AutoAdjustSizeTextView, once laid out, shrinks single-line text until it
 * fits, or allows more lines when the height permits. PermissionUtil.checkAndRequestPermissions
 * asks for six permissions with request code 100, and only on its first call. PrefixedLog writes
 * each message under its tag with "_V_" in front.
 */
package com.norneVio.VivoUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.norneVio.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import unnamed.PrefixedLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest extends AdTestSupport {

    private static AutoAdjustSizeTextView fit(Activity game, String text, int width, int height) {
        AutoAdjustSizeTextView view = new AutoAdjustSizeTextView(game);
        view.setSingleLine();
        view.setText(text);
        // Fitting happens as the view is laid out into the given width and height.
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void textShrinksOnOneLineWhenOnlyOneFits() {
        Activity game = game();
        AutoAdjustSizeTextView view = fit(game, "a rather long description of the ad", 300, 45);
        // A fresh view's text size is the largest size that fitting starts from.
        float largest = new AutoAdjustSizeTextView(game).getTextSize();
        // The long text shrinks below the largest size but stays at or above 15.
        assertTrue(view.getTextSize() < largest && view.getTextSize() >= 15);
        assertEquals(1, view.getMaxLines());
        // Text that fits keeps the largest size.
        assertEquals(largest, fit(game, "ad", 300, 45).getTextSize(), 0f);
    }

    @Test
    public void textGoesToSeveralLinesWhenTheyFit() {
        // With 200 high there is room for the text to wrap onto two or more lines.
        AutoAdjustSizeTextView view = fit(game(), "a rather long description of the ad, long enough for two lines", 300, 200);
        assertTrue(view.getMaxLines() >= 2);
    }

    @Test
    public void permissionsAreRequestedOnceForThePermissionsTheSdkUses() {
        Activity game = game();
        PermissionUtil.checkAndRequestPermissions(game);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        Activity next = game();
        PermissionUtil.checkAndRequestPermissions(next);
        // A second activity gets no request, because the helper asks only once.
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void logTagsCarryThePrefix() {
        PrefixedLog.w("Agent", "warning");
        PrefixedLog.println(PrefixedLog.ERROR, "Agent", "error");
        assertEquals(2, ShadowLog.getLogsForTag("_V_Agent").size());
        // The ERROR-level println is the second item under the prefixed tag, after the warning.
        assertEquals("error", ShadowLog.getLogsForTag("_V_Agent").get(1).msg);
    }
}
