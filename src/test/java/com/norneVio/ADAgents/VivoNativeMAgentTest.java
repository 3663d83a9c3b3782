/*
 * Drives VivoNativeMAgent's banner and message ads from load to close under Robolectric. Each test
 * serves an ad for a code, builds an ADParam, and then calls load, open and close on the agent. It
 * checks the ADParam status, the views in the full-screen container the agent adds last to the
 * game's content, and how many times given log lines appear. Pictures download off the main
 * thread, so tests poll with await or awaitStatus while the main looper runs. The advance call
 * moves the looper clock to fire the agent's delayed steps, such as the 30 s banner refresh and
 * the 5 s wait before the first message load.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.AdTestSupport;
import com.norneVio.Vivo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VivoNativeMAgentTest extends AdTestSupport {
    private Activity game;
    private VivoNativeMAgent agent;

    @Before
    public void setUp() {
        game = game();
        // setUp runs before each test, so every test gets a fresh activity and an agent already
        // given init and its ad source. The first-load wait of a new agent therefore applies again
        // in each test.
        agent = start(game, new VivoNativeMAgent());
    }

    /** The full-screen container that the agent adds last to the game's content. */
    private FrameLayout lastContainer() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // This relies on the agent's container being the content's last child. It is called right
        // after loadBanner or loadMsg, before anything else adds a view to the content.
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerShowsPicturesAndTextsIsClickedRefreshesAndCloses() throws Exception {
        serve("mbanner", picture(32, 32), picture(200, 60), 1);
        // The placement values arrive as strings and must end up on the banner's layout params: x
        // 5 becomes leftMargin 5, y 600 becomes topMargin 600, and width 900 and height 270 carry
        // over.
        ADParam ad = param(1, "mbanner", "x", "5", "y", "600", "width", "900", "height", "270");
        agent.loadBanner(ad);
        // The container is captured before opening, so the later checks see the same container
        // after a refresh or a close.
        FrameLayout container = lastContainer();
        agent.openBanner(ad);
        awaitStatus(ad, ADParam.ADItemStaus_Opened);

        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        assertEquals("title mbanner", ((TextView) banner.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("desc mbanner", ((TextView) banner.findViewById(R.id.desc_tv)).getText().toString());
        assertNotNull(((ImageView) banner.findViewById(R.id.img_icon_below)).getDrawable());
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(5, placed.leftMargin);
        assertEquals(600, placed.topMargin);
        assertEquals(900, placed.width);
        assertEquals(270, placed.height);

        // A tap on the description counts as one click, logged for id 1 while the ad is opened.
        tap(banner.findViewById(R.id.desc_tv));
        assertEquals(1, logged("ADParam", "id=1 code=mbanner status=opened clicked"));

        advance(30);
        // The 30 s advance fires the refresh, and a second show-success log means the reloaded
        // banner was shown.
        await(() -> logged("ADManager", "onADTJ show success, ad id=1") == 2);
        // The close button is looked up again from the container's current first child, because
        // the banner is shown again by the refresh.
        tap(lastContainer().getChildAt(0).findViewById(R.id.close));
        assertEquals(0, container.getChildCount());

        agent.closeBanner(ad);
        advance(30);
        Thread.sleep(200);
        idle();
        // Even after 30 more seconds, a sleep that lets any background download finish, and an
        // idle, the count stays at 2. So closeBanner stops the refresh cycle.
        assertEquals(2, logged("ADManager", "onADTJ show success, ad id=1"));
    }

    @Test
    public void bannerOpenedTwiceRefreshesOnce() throws Exception {
        serve("mbanner", picture(32, 32), picture(200, 60), 1);
        ADParam ad = param(9, "mbanner");
        agent.loadBanner(ad);
        agent.openBanner(ad);
        agent.openBanner(ad);
        // Two opens of one loaded banner give two shows.
        await(() -> logged("ADManager", "onADTJ show success, ad id=9") == 2);
        advance(30);
        await(() -> logged("ADManager", "onADTJ show success, ad id=9") >= 3);
        Thread.sleep(200);
        idle();
        // After 30 s there are exactly 3 shows, not 4, so only one refresh timer runs for the ad.
        assertEquals(3, logged("ADManager", "onADTJ show success, ad id=9"));
    }

    @Test
    public void bannerWithoutPlacementValuesFillsTheScreenWidth() throws Exception {
        serve("mbanner", picture(32, 32), picture(200, 60), 1);
        ADParam ad = param(2, "mbanner");
        agent.loadBanner(ad);
        agent.openBanner(ad);
        awaitStatus(ad, ADParam.ADItemStaus_Opened);
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) lastContainer().getChildAt(0).getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, placed.width);
        // Without x, y, width or height the banner spans the width, and its left margin comes out
        // as -1.
        assertEquals(-1, placed.leftMargin);
    }

    @Test
    public void bannerWhoseIconFailsIsNotShownButOneWithoutAnIconIs() throws Exception {
        // The icon url names a file that is never written, so its download fails. The open then
        // fails and nothing is added to the container.
        serve("mbanner", missingPicture(), picture(200, 60), 1);
        ADParam ad = param(3, "mbanner");
        agent.loadBanner(ad);
        agent.openBanner(ad);
        awaitStatus(ad, ADParam.ADItemStaus_OpenFail);
        assertEquals(0, lastContainer().getChildCount());

        // With no icon url at all, opening the same ADParam again succeeds. A missing icon is
        // allowed, a failed one is not, and a failed open can be retried.
        serve("mbanner", null, picture(200, 60), 1);
        agent.openBanner(ad);
        awaitStatus(ad, ADParam.ADItemStaus_Opened);
    }

    @Test
    public void bannerClosedWhileLoadingStaysClosed() throws Exception {
        serve("mbanner", picture(32, 32), picture(200, 60), 1);
        ADParam ad = param(4, "mbanner");
        agent.loadBanner(ad);
        agent.openBanner(ad);
        agent.closeBanner(ad);
        // Closing right after open, before the pictures arrive, is checked once the agent logs
        // that the large picture is set. The status stays LoadSuccess and the container stays
        // empty, so the late load does not show the banner.
        await(() -> logged("VivoNativeMAgent", "设置大图成功") == 1);
        idle();
        assertEquals(ADParam.ADItemStaus_LoadSuccess, ad.getStatus());
        assertEquals(0, lastContainer().getChildCount());
    }

    @Test
    public void bannerWithNoAdFailsToOpen() throws Exception {
        // No ad is served for the code "empty", so opening fails.
        ADParam ad = param(5, "empty");
        agent.loadBanner(ad);
        agent.openBanner(ad);
        awaitStatus(ad, ADParam.ADItemStaus_OpenFail);
    }

    @Test
    public void messageFirstLoadWaitsFiveSecondsThenOpensIsClickedAndCloses() throws Exception {
        serve("msg", picture(32, 32), picture(200, 60), 1);
        ADParam ad = param(6, "msg", "width", "600", "height", "200");
        agent.loadMsg(ad);
        FrameLayout container = lastContainer();
        // Opening before the message loaded shows nothing.
        agent.openMsg(ad);
        assertEquals(0, container.getChildCount());
        advance(4);
        // The first message load has not started at 4 s: the status is still Init.
        assertEquals(ADParam.ADItemStaus_Init, ad.getStatus());
        advance(1);
        // At 5 s the load begins and the pictures download in the background, hence the await.
        awaitStatus(ad, ADParam.ADItemStaus_LoadSuccess);

        agent.openMsg(ad);
        // Once the message is loaded, openMsg takes effect at once, with no waiting.
        assertEquals(ADParam.ADItemStaus_Opened, ad.getStatus());
        ViewGroup msg = (ViewGroup) container.getChildAt(0);
        // The width 600 from the params becomes the message view's layout width.
        assertEquals(600, msg.getLayoutParams().width);
        assertEquals("title msg", ((TextView) msg.findViewById(R.id.title_tv)).getText().toString());
        tap(msg.findViewById(R.id.title_tv));
        assertEquals(1, logged("ADParam", "id=6 code=msg status=opened clicked"));
        agent.closeMsg(ad);
        assertEquals(0, container.getChildCount());

        // The same message opens again, and its close button closes it.
        agent.openMsg(ad);
        // The tap goes to the same view object as before, so the agent adds that view back when
        // the message is reopened.
        tap(msg.findViewById(R.id.close));
        assertEquals(0, container.getChildCount());
        assertEquals(ADParam.ADItemStaus_Closed, ad.getStatus());

        // Later loads start at once; a picture that fails to download fails the load.
        serve("msg2", null, missingPicture(), 1);
        ADParam broken = param(7, "msg2");
        agent.loadMsg(broken);
        // This load is not delayed by 5 s, and the picture it cannot download sets LoadFail.
        awaitStatus(broken, ADParam.ADItemStaus_LoadFail);
        agent.openMsg(broken);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void messageWithNoAdFailsToLoad() throws Exception {
        ADParam ad = param(8, "empty");
        agent.loadMsg(ad);
        advance(5);
        awaitStatus(ad, ADParam.ADItemStaus_LoadFail);
        // A code with no ad fails the load after the 5 s wait and logs errorCode=2 exactly once.
        assertTrue(logged("VivoNativeMAgent", "Msg load failed.errorCode=2") == 1);
    }
}
