/*
 * Exercises the splash flow. VivoAgent.loadSplash and openSplash start VivoSplashActivity from the
 * game, and each test builds that activity from the recorded intent. The activity asks for
 * phone-state and storage permissions with request code 1024 and presents the ad once they are
 * granted. It finishes back to the game when the ad is dismissed, when the 6 s timer fires, when
 * there is no ad or the code is empty, or after sending the player to the settings on denial. Each
 * path is checked through the ADParam status, log lines and isFinishing.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.AdTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VivoSplashActivityTest extends AdTestSupport {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * These are parallel arrays for onRequestPermissionsResult: GRANTED[i] answers PERMISSIONS[i].
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    private Activity game;
    private VivoAgent agent;

    @Before
    public void setUp() {
        game = game();
        agent = start(game, new VivoAgent());
    }

    private ActivityController<VivoSplashActivity> openSplash(ADParam ad) {
        agent.loadSplash(ad);
        agent.openSplash(ad);
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // from the game's shadow and checked to target the splash.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(VivoSplashActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the splash through create, start and resume, so its permission request is
        // already made when this returns.
        return Robolectric.buildActivity(VivoSplashActivity.class, intent).setup();
    }

    @Test
    public void splashAsksForPermissionThenPresentsIsClickedAndReturnsToTheGame() throws Exception {
        serve("splash", null, null, 1);
        ADParam ad = param(1, "splash");
        ActivityController<VivoSplashActivity> controller = openSplash(ad);
        VivoSplashActivity splash = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);

        // Granting both permissions lets the splash load and present the ad on the next idle.
        splash.onRequestPermissionsResult(1024, PERMISSIONS, GRANTED);
        idle();
        assertEquals(ADParam.ADItemStaus_Opened, ad.getStatus());
        ViewGroup content = splash.findViewById(android.R.id.content);
        TextView view = (TextView) content.getChildAt(content.getChildCount() - 1);
        // The presented text begins with the ad title, a blank line, then the app label and
        // version.
        assertTrue(view.getText().toString().startsWith("title splash\n\nVivo Ads 1.0"));

        tap(view);
        assertEquals(1, logged("ADParam", "id=1 code=splash status=opened clicked"));
        // The dismissal while the player is in the ad's page does not leave the splash.
        advance(4);
        assertEquals(ADParam.ADItemStaus_Opened, ad.getStatus());
        // Pausing and resuming, as when the player comes back from the ad's page, is what finishes
        // the splash and marks the ad closed.
        controller.pause().resume();
        assertTrue(splash.isFinishing());
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
    }

    @Test
    public void splashDismissedAfterAFewSecondsReturnsToTheGame() throws Exception {
        serve("splash", null, null, 1);
        // The permissions are granted up front, so no request waits for an answer and the ad
        // presents after one idle.
        shadowOf(game.getApplication()).grantPermissions(PERMISSIONS);
        ADParam ad = param(2, "splash");
        VivoSplashActivity splash = openSplash(ad).get();
        idle();
        assertEquals(ADParam.ADItemStaus_Opened, ad.getStatus());
        // Four seconds after presenting, the ad is dismissed and the splash finishes.
        advance(4);
        assertTrue(splash.isFinishing());
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
    }

    @Test
    public void splashShowsAnAppLabelGivenAsPlainText() {
        serve("splash", null, null, 1);
        shadowOf(game.getApplication()).grantPermissions(PERMISSIONS);
        literalAppLabel(game, "Game");
        VivoSplashActivity splash = openSplash(param(6, "splash")).get();
        idle();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // A label given as plain text, not a resource, is shown as is, followed by the version:
        // "Game 1.0".
        assertTrue(((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString().endsWith("Game 1.0"));
    }

    @Test
    public void splashLeavesAfterSixSecondsOnTheMainThread() throws Exception {
        ADParam ad = param(7, "splash");
        VivoSplashActivity splash = openSplash(ad).get();
        // The player has not answered the permission request.
        Thread.sleep(6500);
        // After 6.5 s of real time the status is still LoadSuccess. The timer fires off the main
        // thread and only posts its work to the main looper.
        assertEquals(ADParam.ADItemStaus_LoadSuccess, ad.getStatus());
        // Running the main looper carries out the posted timeout, which finishes the splash and
        // closes the ad.
        idle();
        assertTrue(splash.isFinishing());
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
    }

    @Test
    public void splashWithNoAdReturnsToTheGame() {
        shadowOf(game.getApplication()).grantPermissions(PERMISSIONS);
        ADParam ad = param(3, "empty");
        VivoSplashActivity splash = openSplash(ad).get();
        idle();
        assertTrue(splash.isFinishing());
        // The open failure is logged once, yet the status ends as Closed because the splash
        // returns to the game.
        assertEquals(1, logged("ADParam", "id=3 code=empty status=openFail"));
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
    }

    @Test
    public void splashWithAnEmptyCodeReturnsToTheGame() {
        ADParam ad = param(4, "");
        VivoSplashActivity splash = openSplash(ad).get();
        // An empty code finishes the splash during setup, without any idle.
        assertTrue(splash.isFinishing());
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
    }

    @Test
    public void deniedPermissionSendsThePlayerToTheSettings() throws Exception {
        ADParam ad = param(5, "splash");
        VivoSplashActivity splash = openSplash(ad).get();
        // A single denied permission is enough to give up on the ad.
        splash.onRequestPermissionsResult(1024, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
        // The 6 s timer of the finished splash reports nothing.
        Thread.sleep(6500);
        idle();
        // Even after the timer's delay and an idle, the status stays LoadSuccess, so the finished
        // splash reports no close.
        assertEquals(ADParam.ADItemStaus_LoadSuccess, ad.getStatus());
    }
}
