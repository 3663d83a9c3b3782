/*
 * Drives the three vivo ad agents through one scripted game session, with Robolectric standing in
 * for Android and a plain activity standing in for the game. The run grants two permissions and
 * writes two solid-colour PNG files. It registers ads with the VivoAdManager singleton under
 * position codes such as "splash", "plaque", "banner", "video" and "dialog". Then it calls init
 * followed by loadAdSource on each agent, and walks through the splash, interstitial, banner,
 * video, message and dialog ads, printing the ADParam status after each step. Robolectric runs
 * posted main-thread work only when the looper is idled or its clock advanced, so idle, advance
 * and waitFor pace every step. A splash activity started by an agent is only recorded, so
 * startedSplash builds it from the recorded Intent.
 */
package com.norneVio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norneVio.ADAgents.VivoAgent;
import com.norneVio.ADAgents.VivoNativeAgent;
import com.norneVio.ADAgents.VivoNativeMAgent;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.Vivo.R;
import com.norneVio.VivoNativeAD.NativeDialogView;
import com.vivo.mobilead.manager.VivoAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Does the host's part for the ad agents: a plain activity stands for the game, its ad framework
 * calls the agents, and Robolectric is Android. Run it with: mvn test -Dtest=VivoAdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class VivoAdsExample {
    /**
     * Handed to every agent through ADSourceParam and to each NativeDialogView; any string works
     * here.
     */
    private static final String APP_ID = "example-app";
    /**
     * Kept in a field so showDialog and startedSplash can reach the activity that the agents
     * attach their views to and start splashes from.
     */
    private Activity game;

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the agents' log lines interleave with the
        // printed steps.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so it has a window and a
        // content view before any banner is added.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants both permissions before any agent runs, so a runtime check of them finds them
        // granted.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pictures are returned as file: URIs, which NormalLoadPictrue can open through
        // URL.openStream like any other URL.
        File dir = Files.createTempDirectory("vivo-ads").toFile();
        // The two pictures differ in size and colour (64×64 orange against 480×240 cyan), so the
        // icon and the main image can be told apart on screen.
        String icon = picture(dir, "icon.png", 64, 64, Color.ORANGE);
        String image = picture(dir, "image.png", 480, 240, Color.CYAN);
        VivoAdManager inventory = VivoAdManager.getInstance();
        inventory.serve("splash", "Dragon Quest splash", "Play now", icon, image, 1, 0);
        inventory.serve("plaque", "Puzzle interstitial", "Fifty levels", icon, image, 2, 0);
        inventory.serve("banner", "Racing banner", "Free to play", icon, image, 2, 1);
        inventory.serve("video", "Rewarded video", "Watch to win", icon, image, 1, 0);
        inventory.serve("dialog", "Big picture dialog", "A picture ad", icon, image, 1, 0);
        // The position "none" serves no ad.

        VivoAgent vivo = new VivoAgent();
        VivoNativeAgent nativeAgent = new VivoNativeAgent();
        VivoNativeMAgent nativeMAgent = new VivoNativeMAgent();
        // init must come before loadAdSource and before every ad call, because BaseADAgent.init
        // stores the activity in mActivity for later calls.
        for (BaseADAgent agent : new BaseADAgent[]{vivo, nativeAgent, nativeMAgent}) {
            agent.init(game);
            agent.loadAdSource(new ADSourceParam(APP_ID));
        }

        // Starting the splash only records an Intent on the game; startedSplash builds the
        // activity, and idle lets its posted work run before the status is read.
        title("vivo splash");
        ADParam ad = new ADParam(1, "splash", null);
        vivo.loadSplash(ad);
        vivo.openSplash(ad);
        ActivityController<?> splash = startedSplash();
        idle();
        print("presented", ad);
        // A click on the splash's last content child, followed by pause and resume, acts out
        // leaving for the click target and coming back; isFinishing then shows whether the splash
        // handed control back to the game.
        click(lastChild(splash.get()));
        splash.pause().resume();
        print("back in the game: " + splash.get().isFinishing(), ad);

        title("vivo splash, position with no ad");
        // No ad was served under "none", and loadSplash is skipped, so this exercises openSplash
        // on its own.
        ad = new ADParam(2, "none", null);
        vivo.openSplash(ad);
        splash = startedSplash();
        idle();
        print("back in the game: " + splash.get().isFinishing(), ad);

        title("vivo splash, empty code");
        // No idle runs before the print, so this shows the state straight after the splash's
        // setup.
        ad = new ADParam(3, "", null);
        vivo.openSplash(ad);
        splash = startedSplash();
        print("back in the game: " + splash.get().isFinishing(), ad);

        title("vivo interstitial");
        ad = new ADParam(4, "plaque", null);
        vivo.loadIntersitial(ad);
        // The interstitial loads asynchronously, so waitFor polls until the status reads
        // LoadSuccess or about 5 s pass.
        waitFor("loaded", ad, ADParam.ADItemStaus_LoadSuccess);
        vivo.openIntersitial(ad);
        print("opened", ad);
        // The interstitial is shown as a Dialog; its content's last child is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(lastChild(dialog.findViewById(android.R.id.content)));
        vivo.closeIntersitial(ad);
        // The dialog is also dismissed, and the looper idled, so any dismiss handling has run
        // before the status is printed.
        dialog.dismiss();
        idle();
        print("closed", ad);

        title("vivo interstitial, position with no ad");
        ad = new ADParam(5, "none", null);
        vivo.loadIntersitial(ad);
        // Waits for LoadFail instead; the open that follows shows which status an open of a failed
        // ad leaves behind.
        waitFor("load failed", ad, ADParam.ADItemStaus_LoadFail);
        vivo.openIntersitial(ad);
        print("opened", ad);

        title("vivo banner");
        ad = new ADParam(6, "banner", null);
        vivo.loadBanner(ad);
        vivo.openBanner(ad);
        waitFor("opened", ad, ADParam.ADItemStaus_Opened);
        // The banner sits in the content view's last child: its first child is a frame, and the
        // frame's first child is tapped.
        click(((ViewGroup) ((ViewGroup) lastChild(game)).getChildAt(0)).getChildAt(0));
        vivo.closeBanner(ad);
        print("closed", ad);

        title("vivo rewarded video");
        ad = new ADParam(7, "video", null);
        vivo.loadVideo(ad);
        waitFor("loaded", ad, ADParam.ADItemStaus_LoadSuccess);
        vivo.openVideo(ad);
        // Moves the main-looper clock 16 s, the play time after which VivoAgentTest sees "Video
        // completed" logged.
        advance(16);
        // true means the agent took the back press, so the game should not act on it too.
        System.out.println("back press taken by the video: " + vivo.onBackPressed());
        print("closed", ad);

        title("native splash");
        ad = new ADParam(8, "splash", null);
        // The native agent is asked to open a splash with no loadSplash call; its status reaches
        // Opened only after the ad loads, hence the waitFor before skipping.
        nativeAgent.openSplash(ad);
        splash = startedSplash();
        waitFor("opened", ad, ADParam.ADItemStaus_Opened);
        advance(2);
        click(splash.get().findViewById(R.id.skip_view));
        print("skipped, back in the game: " + splash.get().isFinishing(), ad);

        title("native interstitial (the first load waits 5 s)");
        ad = new ADParam(9, "plaque", null);
        nativeAgent.loadIntersitial(ad);
        // The first native interstitial load is held 5 s on the main-looper clock; advance
        // releases it and waitFor then polls for the background load.
        advance(5);
        waitFor("loaded", ad, ADParam.ADItemStaus_LoadSuccess);
        nativeAgent.openIntersitial(ad);
        print("opened", ad);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title));
        nativeAgent.closeIntersitial(ad);
        idle();
        print("closed", ad);

        title("native banner");
        ad = new ADParam(10, "banner", null);
        nativeAgent.loadBanner(ad);
        nativeAgent.openBanner(ad);
        waitFor("opened", ad, ADParam.ADItemStaus_Opened);
        // The native banner view is the first child of the content view's last child; its action
        // button is tapped.
        click(((ViewGroup) lastChild(game)).getChildAt(0).findViewById(R.id.btn_action));
        nativeAgent.closeBanner(ad);
        print("closed", ad);

        title("native banner with big picture");
        ad = new ADParam(11, "banner", null);
        nativeMAgent.loadBanner(ad);
        nativeMAgent.openBanner(ad);
        waitFor("opened", ad, ADParam.ADItemStaus_Opened);
        click(((ViewGroup) lastChild(game)).getChildAt(0).findViewById(R.id.title_tv));
        nativeMAgent.closeBanner(ad);
        print("closed", ad);

        title("native message plaque (the first load waits 5 s)");
        ad = new ADParam(12, "plaque", null);
        nativeMAgent.loadMsg(ad);
        advance(5);
        waitFor("loaded", ad, ADParam.ADItemStaus_LoadSuccess);
        nativeMAgent.openMsg(ad);
        print("opened", ad);
        click(((ViewGroup) lastChild(game)).getChildAt(0).findViewById(R.id.desc_tv));
        nativeMAgent.closeMsg(ad);
        print("closed", ad);

        // The last case uses "none", which has no served ad, so it shows the error callback
        // instead of a dialog.
        showDialog("native ad dialog, type 1", "dialog");
        showDialog("native ad dialog, type 2", "plaque");
        showDialog("native ad dialog, position with no ad", "none");
    }

    /**
     * Builds a dialog ad for the placement and records each listener callback as a word in events.
     * It waits up to 500 × 10 ms for the first callback. Only when that callback is a plain load
     * does it show the dialog, tap it and cancel it. The game's view of the ad is printed last.
     */
    private void showDialog(String title, String placementId) throws Exception {
        title(title);
        final StringBuilder events = new StringBuilder();
        NativeDialogView view = new NativeDialogView(game, APP_ID, placementId);
        view.loadInProcess(new NativeDialogView.DialogADListener() {
            public void onADLoaded(NativeDialogView dialog) {
                events.append(" loaded");
            }

            public void onADPresent(NativeDialogView dialog) {
                events.append(" presented");
            }

            public void onADClosed(NativeDialogView dialog) {
                events.append(" closed");
            }

            public void onADClicked(NativeDialogView dialog) {
                events.append(" clicked");
            }

            public void onADError(NativeDialogView dialog, int status, String message) {
                events.append(" error ").append(status).append(" ").append(message);
            }
        });
        // Stops at the first callback of any kind, so an error such as " error 2 …" ends the wait
        // as quickly as " loaded" does.
        for (int i = 0; i < 500 && events.length() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // Needs an exact match, so any error or extra event skips showing the dialog.
        if (events.toString().equals(" loaded")) {
            view.showAD();
            ViewGroup frame = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            // The ad's view is the first child of the first child of the dialog's content frame.
            click(((ViewGroup) frame.getChildAt(0)).getChildAt(0));
            view.cancleAD();
        }
        System.out.println("the game learns:" + events);
    }

    /**
     * getNextStartedActivity consumes one recorded start, so each call must follow exactly one
     * call that started a splash; building with that Intent passes its extras, such as "adparam",
     * on to onCreate.
     */
    private ActivityController<?> startedSplash() throws ClassNotFoundException {
        Intent intent = shadowOf(game).getNextStartedActivity();
        Class<? extends Activity> splash = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(splash, intent).setup();
    }

    /**
     * Fills the whole image with one colour and returns a URI string such as
     * "file:/tmp/vivo-ads…/icon.png".
     */
    private static String picture(File dir, String name, int width, int height, Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file.toURI().toString();
    }

    private static View lastChild(Activity activity) {
        return lastChild(activity.findViewById(android.R.id.content));
    }

    private static View lastChild(View group) {
        // Picks the child at index childCount - 1; an empty group asks for index -1, which
        // ViewGroup.getChildAt answers with null.
        return ((ViewGroup) group).getChildAt(((ViewGroup) group).getChildCount() - 1);
    }

    /** A finger's tap: down and up at the view's centre, through its window. */
    private static void click(View view) {
        // Idling first lets pending layout run, so the location and size read below are current.
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates; a view at (0, 1800) that is 1080×160 gives x = 540 and
        // y = 1880.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Dispatching from the root makes the touch go through normal hit testing. DOWN at 0 ms
        // and UP at 50 ms make a short tap rather than a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Loads finish on background threads and post back to the main looper, so this idles between
     * real 10 ms sleeps, up to about 5 s. It prints whether or not the status was reached.
     */
    private static void waitFor(String step, ADParam ad, int status) throws InterruptedException {
        for (int i = 0; i < 500 && ad.getStatus() != status; i++) {
            Thread.sleep(10);
            idle();
        }
        print(step, ad);
    }

    private static void idle() {
        // Runs only the main-looper tasks due at the current clock time; delayed tasks wait for
        // advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(int seconds) {
        // Moves the paused clock forward, running each delayed task as its time comes, such as a
        // countdown tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void title(String title) {
        System.out.println();
        System.out.println("=== " + title);
    }

    private static void print(String step, ADParam ad) {
        // ADParam.toString gives the id, the code and the status name, e.g. "ad id=4 code=plaque
        // status=loadSuccess".
        System.out.println("--- " + step + ": " + ad);
    }
}
