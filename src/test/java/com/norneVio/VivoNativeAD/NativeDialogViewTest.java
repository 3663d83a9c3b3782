/*
 * Checks NativeDialogView, which loads a native ad for a code and shows it in a Dialog, reporting
 * through DialogADListener. The listener records each callback as a word in events, so tests
 * compare the whole sequence with events.toString(). Type 1 ads build a page of a title bar with
 * icon, a description, and a picture with its badge. Type 2 ads fill the tv_title, tv_desc and
 * img_pic views. A failed icon or a missing type 1 picture reports error 404, and a code with no
 * ad reports error 0.
 */
package com.norneVio.VivoNativeAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneVio.AdTestSupport;
import com.norneVio.ADAgents.VivoAgent;
import com.norneVio.Vivo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogViewTest extends AdTestSupport {
    private Activity game;
    /**
     * The list is shared by all callbacks and is cleared between loads inside one test.
     */
    private final List<String> events = new ArrayList<>();

    private final NativeDialogView.DialogADListener listener = new NativeDialogView.DialogADListener() {
        @Override
        public void onADLoaded(NativeDialogView dialog) {
            events.add("loaded");
        }

        @Override
        public void onADPresent(NativeDialogView dialog) {
            events.add("present");
        }

        @Override
        public void onADClosed(NativeDialogView dialog) {
            events.add("closed");
        }

        @Override
        public void onADClicked(NativeDialogView dialog) {
            events.add("clicked");
        }

        @Override
        public void onADError(NativeDialogView dialog, int status, String message) {
            events.add("error " + status);
        }
    };

    @Before
    public void setUp() {
        game = game();
        // The agent is started only for its init and ad source. The dialog views are then built
        // with the same app id.
        start(game, new VivoAgent());
    }

    private NativeDialogView load(String code) throws Exception {
        NativeDialogView view = new NativeDialogView(game, "vivo-app", code);
        view.loadInProcess(listener);
        // Pictures download in the background, so loading is complete at the first recorded
        // callback, whether loaded or an error.
        await(() -> !events.isEmpty());
        return view;
    }

    @Test
    public void typeOneShowsTitleBarDescriptionPictureAndBadge() throws Exception {
        serve("dialog1", picture(32, 32), picture(400, 200), 1);
        NativeDialogView view = load("dialog1");
        assertEquals("[loaded]", events.toString());
        assertTrue(view.isReady());

        view.showAD();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup frame = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The nesting runs content frame, outer container, then page. The page's children are the
        // title bar at 0, the description at 1 and the pictures at 2.
        ViewGroup page = (ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        LinearLayout titleBar = (LinearLayout) page.getChildAt(0);
        assertEquals("title dialog1", ((TextView) titleBar.getChildAt(0)).getText().toString());
        assertNotNull(((ImageView) titleBar.getChildAt(1)).getDrawable());
        assertEquals("desc dialog1", ((TextView) page.getChildAt(1)).getText().toString());
        ViewGroup pictures = (ViewGroup) page.getChildAt(2);
        ImageView picture = (ImageView) pictures.getChildAt(0);
        // The picture is laid out with a height of half its width; for example, 600 wide gives 300
        // high.
        assertEquals(picture.getLayoutParams().width / 2, picture.getLayoutParams().height);
        assertNotNull(((ImageView) pictures.getChildAt(1)).getDrawable());

        tap(page.getChildAt(1));
        ViewGroup outer = (ViewGroup) frame.getChildAt(0);
        // The outer container's last child is the close control, and tapping it dismisses the
        // dialog and reports closed.
        tap(outer.getChildAt(outer.getChildCount() - 1));
        assertFalse(dialog.isShowing());
        assertEquals("[loaded, present, clicked, closed]", events.toString());
    }

    @Test
    public void typeOneWhoseIconFailsReportsAnError() throws Exception {
        serve("dialog1", missingPicture(), picture(400, 200), 1);
        NativeDialogView view = load("dialog1");
        assertEquals("[error 404]", events.toString());
        // After an error the view is not ready, so it cannot be shown.
        assertFalse(view.isReady());
    }

    @Test
    public void typeOneWithoutAnIconLoadsAndWithoutAPictureFails() throws Exception {
        serve("dialog1", null, picture(400, 200), 1);
        // No icon url still loads, unlike a failed icon download.
        assertTrue(load("dialog1").isReady());
        assertEquals("[loaded]", events.toString());
        events.clear();
        serve("dialog1", picture(32, 32), null, 1);
        load("dialog1");
        // A type 1 ad without a picture fails with the same 404 as a failed icon.
        assertEquals("[error 404]", events.toString());
    }

    @Test
    @Config(qualifiers = "w300dp-h500dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typeTwoShowsIconTitleAndDescription() throws Exception {
        serve("dialog2", picture(32, 32), null, 2);
        NativeDialogView view = load("dialog2");
        assertEquals("[loaded]", events.toString());
        assertTrue(view.isReady());

        view.showAD();
        // Showing the ad logs exactly one exposure for it.
        assertEquals(1, logged("NativeResponse", "exposure of title dialog2"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("title dialog2", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("desc dialog2", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.img_pic)).getDrawable());
        tap(dialog.findViewById(R.id.tv_title));
        // cancleAD both dismisses the dialog and reports closed.
        view.cancleAD();
        assertFalse(dialog.isShowing());
        assertEquals("[loaded, present, clicked, closed]", events.toString());
        // The same ad shows again.
        view.showAD();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void typeTwoWhoseIconFailsOrNoAdReportsAnError() throws Exception {
        serve("dialog2", missingPicture(), null, 2);
        load("dialog2");
        assertEquals("[error 404]", events.toString());
        events.clear();
        load("empty");
        // A code with no served ad reports status 0 rather than 404.
        assertEquals("[error 0]", events.toString());
    }
}
