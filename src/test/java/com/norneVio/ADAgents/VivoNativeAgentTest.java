/*
 * Robolectric tests of VivoNativeAgent's splash activity, interstitial dialog and banner, using
 * AdTestSupport helpers. Splash starts are only recorded, so openSplash builds
 * VivoNativeSplashActivity from the recorded Intent. The tests move the looper clock to check the
 * splash countdown, the 5 s hold on the first interstitial load and the 30 s banner refresh. They
 * read the outcome from ADParam statuses, view contents and counted log lines. Picture failures
 * come from missingPicture.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.AdTestSupport;
import com.norneVio.Vivo.R;
import com.norneVio.VivoNativeAD.NativeBannerView;
import com.norneVio.VivoNativeAD.VivoNativeSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VivoNativeAgentTest extends AdTestSupport {
    private Activity game;
    private VivoNativeAgent agent;

    @Before
    public void setUp() {
        game = game();
        agent = start(game, new VivoNativeAgent());
    }

    /**
     * Each call consumes one recorded start, so it pairs with exactly one openSplash.
     */
    private ActivityController<VivoNativeSplashActivity> openSplash(ADParam ad) {
        agent.loadSplash(ad);
        agent.openSplash(ad);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(VivoNativeSplashActivity.class, intent).setup();
    }

    /**
     * Serves "nsplash" with a 64×64 picture and returns only after the ad reports Opened.
     */
    private ActivityController<VivoNativeSplashActivity> presentedSplash(ADParam ad) throws Exception {
        serve("nsplash", picture(64, 64), null, 2);
        ActivityController<VivoNativeSplashActivity> controller = openSplash(ad);
        awaitStatus(ad, ADParam.ADItemStaus_Opened);
        return controller;
    }

    @Test
    public void nativeSplashShowsTheAdAndCountsDownOnTheSkipButton() throws Exception {
        ADParam ad = param(1, "nsplash");
        VivoNativeSplashActivity splash = presentedSplash(ad).get();
        assertEquals("title nsplash", ((TextView) splash.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("desc nsplash", ((TextView) splash.findViewById(R.id.tv_desc)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.img_pic)).getDrawable());
        // Compare the next test, where the app label is set as plain text and shown as given.
        assertEquals("Vivo Ads", ((TextView) splash.findViewById(R.id.app_title)).getText().toString());

        TextView skip = splash.findViewById(R.id.skip_view);
        advance(1);
        // After 1 s the skip button reads 4 s left, which fits a 5 s countdown ticking once a
        // second.
        assertEquals("跳过4s", skip.getText().toString());
        skip.performClick();
        // Skipping finishes the splash but leaves the status at Opened, so a skip is not reported
        // as a failure.
        assertTrue(splash.isFinishing());
        assertEquals(ADParam.ADItemStaus_Opened, ad.getStatus());
    }

    @Test
    public void nativeSplashShowsAnAppLabelGivenAsPlainText() throws Exception {
        literalAppLabel(game, "Game");
        VivoNativeSplashActivity splash = presentedSplash(param(14, "nsplash")).get();
        assertEquals("Game", ((TextView) splash.findViewById(R.id.app_title)).getText().toString());
    }

    @Test
    public void nativeSplashSkippedBeforeItsPictureFailsEntersTheGameOnce() throws Exception {
        serve("nsplash", missingPicture(), null, 2);
        agent.loadSplash(param(15, "nsplash"));
        agent.openSplash(param(15, "nsplash"));
        VivoNativeSplashActivity splash = Robolectric.buildActivity(VivoNativeSplashActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ((TextView) splash.findViewById(R.id.skip_view)).performClick();
        await(() -> logged("NormalLoadPictrue", "download failed") == 1);
        idle();
        assertEquals(1, logged("SplashManager", "leaving VivoNativeSplashActivity"));
    }

    @Test
    public void nativeSplashClosesWhenTheCountdownEnds() throws Exception {
        ADParam ad = param(2, "nsplash");
        VivoNativeSplashActivity splash = presentedSplash(ad).get();
        // At 4 s the splash is still up and by 6 s it has finished; ending on the countdown
        // reports OpenFail, unlike a skip.
        advance(4);
        assertFalse(splash.isFinishing());
        advance(2);
        assertTrue(splash.isFinishing());
        assertEquals(ADParam.ADItemStaus_OpenFail, ad.getStatus());
    }

    @Test
    public void nativeSplashClickedClosesWhenThePlayerComesBack() throws Exception {
        ADParam ad = param(3, "nsplash");
        ActivityController<VivoNativeSplashActivity> controller = presentedSplash(ad);
        VivoNativeSplashActivity splash = controller.get();
        // A click keeps the splash open; the pause and resume of returning from the click target
        // close it, with the status still Opened.
        tap(splash.findViewById(R.id.ll_contanier));
        assertEquals(1, logged("ADParam", "id=3 code=nsplash status=opened clicked"));
        assertFalse(splash.isFinishing());
        controller.pause().resume();
        assertTrue(splash.isFinishing());
        assertEquals(ADParam.ADItemStaus_Opened, ad.getStatus());
    }

    @Test
    public void nativeSplashWithNoAdOrAnEmptyCodeGoesBackToTheGame() {
        ADParam ad = param(4, "empty");
        VivoNativeSplashActivity splash = openSplash(ad).get();
        idle();
        // With no ad the splash finishes once idled and reports OpenFail; an empty code finishes
        // during setup, with no idle needed.
        assertTrue(splash.isFinishing());
        assertEquals(ADParam.ADItemStaus_OpenFail, ad.getStatus());

        assertTrue(openSplash(param(5, "")).get().isFinishing());
    }

    @Test
    public void nativeInterstitialFirstLoadWaitsFiveSecondsThenOpensIsClickedAndCloses() throws Exception {
        serve("nplaque", picture(64, 64), null, 2);
        ADParam ad = param(6, "nplaque");
        agent.loadIntersitial(ad);
        // Four seconds into the 5 s hold the status is still Init, and an open now gives OpenFail;
        // one more second starts the load, which completes in the background.
        advance(4);
        assertEquals(ADParam.ADItemStaus_Init, ad.getStatus());
        // Opening before the ad loaded fails.
        agent.openIntersitial(ad);
        assertEquals(ADParam.ADItemStaus_OpenFail, ad.getStatus());
        advance(1);
        awaitStatus(ad, ADParam.ADItemStaus_LoadSuccess);

        agent.openIntersitial(ad);
        assertEquals(ADParam.ADItemStaus_Opened, ad.getStatus());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("title nplaque", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        tap(dialog.findViewById(R.id.tv_desc));
        assertEquals(1, logged("ADParam", "id=6 code=nplaque status=opened clicked"));
        // One tap is logged twice, once by ADParam and once by the ad response as a click on its
        // title.
        assertEquals(1, logged("NativeResponse", "click on title nplaque"));

        // closeIntersitial dismisses the dialog only after the looper idles, then reports Closed.
        agent.closeIntersitial(ad);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());

        // Later loads start at once; a position with no ad fails.
        ADParam none = param(7, "empty");
        // No advance is needed: after the first load, a load fails at once for a position with no
        // ad.
        agent.loadIntersitial(none);
        awaitStatus(none, ADParam.ADItemStaus_LoadFail);
    }

    @Test
    @Config(qualifiers = "w300dp-h500dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nativeInterstitialCloseButtonDismissesTheDialog() throws Exception {
        serve("nplaque", picture(64, 64), null, 2);
        ADParam ad = param(8, "nplaque");
        agent.loadIntersitial(ad);
        advance(5);
        awaitStatus(ad, ADParam.ADItemStaus_LoadSuccess);
        agent.openIntersitial(ad);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.findViewById(R.id.img_pic).getParent();
        // The close button is the last child of the picture's parent.
        ImageView close = (ImageView) root.getChildAt(root.getChildCount() - 1);
        assertNotNull(close.getDrawable());
        tap(close);
        assertFalse(dialog.isShowing());
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
    }

    /**
     * The banner's FrameLayout container is the content view's last child, and the banner view is
     * its first child.
     */
    private NativeBannerView openBanner(ADParam ad) throws Exception {
        agent.loadBanner(ad);
        agent.openBanner(ad);
        awaitStatus(ad, ADParam.ADItemStaus_Opened);
        ViewGroup content = game.findViewById(android.R.id.content);
        FrameLayout container = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        return (NativeBannerView) container.getChildAt(0);
    }

    @Test
    public void nativeBannerShowsAtTheBottomIsClickedReloadsAndCloses() throws Exception {
        serve("nbanner", picture(64, 64), null, 2);
        ADParam ad = param(9, "nbanner");
        NativeBannerView banner = openBanner(ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("title nbanner", ((TextView) banner.findViewById(R.id.label_app_name)).getText().toString());
        assertEquals("安装", ((TextView) banner.findViewById(R.id.btn_action)).getText().toString());
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams();
        // Served with no placement values, the banner is centred at the bottom.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, placed.gravity);
        // A wide banner takes the traditional layout: icon, texts and button in one row.
        assertTrue(banner.findViewById(R.id.resource_icon).getParent() instanceof RelativeLayout);

        tap(banner.findViewById(R.id.app_tv_desc));
        assertEquals(1, logged("ADParam", "id=9 code=nbanner status=opened clicked"));
        // After 30 s the banner reloads, which gives a second show-success line.
        advance(30);
        await(() -> logged("ADManager", "onADTJ show success, ad id=9") == 2);

        agent.closeBanner(ad);
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
        // Another 30 s, plus 200 ms of real time for any background load, leave the count at 2, so
        // the close stops the refresh.
        advance(30);
        Thread.sleep(200);
        idle();
        assertEquals(2, logged("ADManager", "onADTJ show success, ad id=9"));
    }

    @Test
    public void nativeBannerIsPlacedByItsValuesAndItsLayoutChosenByAspectRatio() throws Exception {
        serve("nbanner", picture(64, 64), null, 1);
        // The values map one-to-one onto margins and size. At 300×320 the height is only just over
        // the width and the icon row stays horizontal; the next test's 200×600, a ratio of 3,
        // switches to the vertical layout.
        NativeBannerView banner = openBanner(param(10, "nbanner", "x", "10", "y", "20", "width", "300", "height", "320"));
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams();
        assertEquals(10, placed.leftMargin);
        assertEquals(20, placed.topMargin);
        assertEquals(300, placed.width);
        assertEquals(320, placed.height);
        assertEquals("浏览", ((TextView) banner.findViewById(R.id.btn_action)).getText().toString());
        LinearLayout iconRow = (LinearLayout) banner.findViewById(R.id.resource_icon).getParent();
        assertEquals(LinearLayout.HORIZONTAL, iconRow.getOrientation());
    }

    @Test
    public void nativeBannerTallerThanWideTakesTheVerticalLayout() throws Exception {
        serve("nbanner", picture(64, 64), null, 1);
        NativeBannerView banner = openBanner(param(11, "nbanner", "width", "200", "height", "600"));
        LinearLayout column = (LinearLayout) banner.findViewById(R.id.resource_icon).getParent();
        assertEquals(LinearLayout.VERTICAL, column.getOrientation());
    }

    @Test
    public void nativeBannerClosedWhileLoadingIsNotShown() throws Exception {
        serve("nbanner", picture(64, 64), null, 2);
        ADParam ad = param(12, "nbanner");
        agent.loadBanner(ad);
        // Closed before the load completes: once the load success is logged, the status is still
        // Closed and no show was logged.
        agent.openBanner(ad);
        agent.closeBanner(ad);
        await(() -> logged("ADManager", "onADTJ load success, ad id=12") == 1);
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
        assertEquals(0, logged("ADManager", "onADTJ show"));
    }

    @Test
    public void nativeBannerWithNoAdFailsToOpen() throws Exception {
        ADParam none = param(13, "empty");
        agent.loadBanner(none);
        agent.openBanner(none);
        // With no ad the failure shows up at open time, as OpenFail.
        awaitStatus(none, ADParam.ADItemStaus_OpenFail);
    }
}
