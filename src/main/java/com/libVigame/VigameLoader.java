package com.libVigame;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The game loader's view of the screen.
 */
public class VigameLoader {

    public static boolean isScreenPortrait() {
        // Every orientation but landscape, undefined included, counts as portrait; the system
        // configuration is read, not an activity's.
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
