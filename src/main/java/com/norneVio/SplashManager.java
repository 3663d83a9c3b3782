package com.norneVio;

import android.app.Activity;
import android.util.Log;

/**
 * Takes the player from a splash activity back to the game's activity, which started it and lies
 * beneath it.
 */
public class SplashManager {
    private static final String TAG = "SplashManager";
    private static SplashManager instance = null;

    public static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    /**
     * Only finishes the splash; the game's activity beneath comes back to the front without being
     * started again.
     */
    public void onEnterMainActivity(Activity splash) {
        Log.i(TAG, "leaving " + splash.getClass().getSimpleName() + " for the game");
        splash.finish();
    }
}
