package com.norneVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.mobilead.manager.VivoAdManager;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * What the tests share: the game's activity, ads served by the SDK stand-in, pictures as file:
 * urls, and waiting for the main looper.
 */
public abstract class AdTestSupport {
    /**
     * Each test gets its own folder for pictures, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Activity game() {
        // Log output also goes to stdout; logged() reads ShadowLog either way.
        ShadowLog.stream = System.out;
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The agent as the game's ad framework starts it. */
    protected static <T extends BaseADAgent> T start(Activity game, T agent) {
        agent.init(game);
        // Every test uses this app id; NativeDialogViewTest passes the same one to its views.
        agent.loadAdSource(new ADSourceParam("vivo-app"));
        return agent;
    }

    /** A w x h PNG picture, as a file: url. */
    protected String picture(int w, int h) throws IOException {
        File file = folder.newFile();
        // A blank picture of the given size; only its size and that it is a PNG matter.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toString();
    }

    /** The game's label as plain text in its manifest, not a string resource. */
    protected static void literalAppLabel(Activity game, String label) {
        ApplicationInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        info.labelRes = 0;
        info.nonLocalizedLabel = label;
    }

    protected String missingPicture() {
        // The folder holds no such file, so any load of this url fails.
        return new File(folder.getRoot(), "missing.png").toURI().toString();
    }

    protected void serve(String code, String iconUrl, String imgUrl, int adType) {
        // Titles and descriptions are "title <code>" and "desc <code>", which the tests assert.
        VivoAdManager.getInstance().serve(code, "title " + code, "desc " + code, iconUrl, imgUrl, adType, 0);
    }

    protected static ADParam param(int id, String code, String... keysAndValues) {
        HashMap<String, String> values = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new ADParam(id, code, values);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock forward. */
    protected static void advance(int seconds) {
        // Runs the tasks due within the span, so advance(30) fires a 30 s refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds; pictures arrive from a background thread. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 tries with 10 ms sleeps, about 5 s of wall time plus looper work, before
        // failing.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected static void awaitStatus(final ADParam param, final int status) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return param.getStatus() == status;
            }
        });
    }

    /** A tap on the view, through the window as a finger would give it. */
    protected static void tap(View view) {
        // Idling first lets layout finish, so the location and size below are real.
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 10 ms after the down, which gives a tap and not a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected static int logged(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts substring matches, so a short text also matches longer messages that contain
            // it.
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }
}
