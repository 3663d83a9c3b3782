/*
 * Robolectric tests of VivoAgent's interstitial, banner and rewarded video flows, built on
 * AdTestSupport helpers that serve ads, build ADParams, await statuses, tap views and count
 * matching log lines. Each test gets a fresh game activity and agent from setUp. The checks follow
 * the ADParam status through load, open, click and close. The video tests move the looper clock to
 * time playback and read the music volume from AudioManager.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.AdTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VivoAgentTest extends AdTestSupport {
    private Activity game;
    private VivoAgent agent;
    private AudioManager audio;

    @Before
    public void setUp() {
        // start pairs a fresh agent with a fresh activity, so no ad state carries over between
        // tests.
        game = game();
        agent = start(game, new VivoAgent());
        audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void interstitialLoadsOpensIsClickedAndCloses() throws Exception {
        serve("plaque", null, null, 1);
        ADParam ad = param(1, "plaque");
        agent.loadIntersitial(ad);
        // The interstitial load completes asynchronously, unlike the banner load below.
        awaitStatus(ad, ADParam.ADItemStaus_LoadSuccess);

        agent.openIntersitial(ad);
        assertEquals(ADParam.ADItemStaus_Opened, ad.getStatus());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's first content child is the title TextView, which reads "title " plus the
        // position code for ads served this way.
        TextView view = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("title plaque", view.getText().toString());
        view.performClick();
        // A tap is logged by ADParam.onClicked with the status still opened.
        assertEquals(1, logged("ADParam", "id=1 code=plaque status=opened clicked"));
        dialog.dismiss();
        idle();
        // Dismissing the dialog alone, without closeIntersitial, brings the Closed status once the
        // looper idles.
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
        // A closed interstitial must be loaded again before it opens.
        agent.openIntersitial(ad);
        assertEquals(ADParam.ADItemStaus_OpenFail, ad.getStatus());
    }

    @Test
    public void interstitialWithNoAdFailsToLoadAndToOpen() throws Exception {
        ADParam ad = param(2, "empty");
        agent.loadIntersitial(ad);
        awaitStatus(ad, ADParam.ADItemStaus_LoadFail);
        agent.openIntersitial(ad);
        assertEquals(ADParam.ADItemStaus_OpenFail, ad.getStatus());
    }

    @Test
    public void bannerOpensAtTheBottomCentreIsClickedAndCloses() throws Exception {
        serve("banner", null, null, 1);
        ADParam ad = param(3, "banner");
        agent.loadBanner(ad);
        // Asserted with no wait: the banner load reports success at once.
        assertEquals(ADParam.ADItemStaus_LoadSuccess, ad.getStatus());
        agent.openBanner(ad);
        awaitStatus(ad, ADParam.ADItemStaus_Opened);

        TextView banner = findBanner();
        assertEquals("title banner", banner.getText().toString());
        View container = (View) banner.getParent();
        int[] rules = ((android.widget.RelativeLayout.LayoutParams) container.getLayoutParams()).getRules();
        // A RelativeLayout rule counts as set when its slot is nonzero; these two pin the
        // container to the bottom centre.
        assertTrue(rules[android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        assertTrue(rules[android.widget.RelativeLayout.CENTER_HORIZONTAL] != 0);
        tap(banner);
        assertEquals(1, logged("ADParam", "id=3 code=banner status=opened clicked"));

        agent.closeBanner(ad);
        // closeBanner empties the container but leaves the container itself in place.
        assertEquals(0, ((ViewGroup) container).getChildCount());
    }

    @Test
    public void bannerWithNoAdFailsToOpen() throws Exception {
        ADParam ad = param(4, "empty");
        agent.loadBanner(ad);
        agent.openBanner(ad);
        // With no ad, the failure surfaces only at open time, and asynchronously.
        awaitStatus(ad, ADParam.ADItemStaus_OpenFail);
    }

    @Test
    public void videoPlayedToTheEndRewardsAndRestoresTheMusicVolume() throws Exception {
        ADParam ad = loadVideo(5);
        // Volume 7 before the video and 2 during it; after the close it must read 7 again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        agent.openVideo(ad);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // The game's pause holds the video back.
        agent.onPause(game);
        advance(20);
        agent.onResume(game);
        advance(14);
        assertEquals(0, logged("VivoAgent", "Video completed"));
        advance(2);
        assertEquals(1, logged("VivoAgent", "Video completed"));

        assertTrue(agent.onBackPressed());
        // The game resumes after the video closed: the reward is not given twice.
        agent.onResume(game);
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
        assertEquals(1, logged("ADParam", "id=5 code=video status=opened"));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // No video shows now: the back press is the game's.
        assertFalse(agent.onBackPressed());
    }

    @Test
    public void videoClosedBeforeTheEndGivesNoReward() throws Exception {
        // A back press after 5 s ends the video early: the ad logs openFail and ends Closed, and
        // it never logs opened.
        ADParam ad = loadVideo(6);
        agent.openVideo(ad);
        advance(5);
        assertTrue(agent.onBackPressed());
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
        assertEquals(1, logged("ADParam", "id=6 code=video status=openFail"));
        assertEquals(0, logged("ADParam", "id=6 code=video status=opened"));
        agent.onResume(game);
        assertEquals(0, logged("ADParam", "id=6 code=video status=opened"));
    }

    @Test
    public void videoOpenedBeforeItLoadedFails() {
        serve("video", null, null, 1);
        ADParam ad = param(7, "video");
        agent.loadVideo(ad);
        agent.openVideo(ad);
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());
        assertEquals(1, logged("ADParam", "id=7 code=video status=openFail"));
        assertFalse(agent.onBackPressed());
    }

    private ADParam loadVideo(int id) throws Exception {
        serve("video", null, null, 1);
        ADParam ad = param(id, "video");
        agent.loadVideo(ad);
        awaitStatus(ad, ADParam.ADItemStaus_LoadSuccess);
        return ad;
    }

    private TextView findBanner() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Same path as the example's banner tap: the last content child, its first child frame,
        // then that frame's first child.
        ViewGroup bannerContainer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewGroup frame = (ViewGroup) bannerContainer.getChildAt(0);
        return (TextView) frame.getChildAt(0);
    }
}
