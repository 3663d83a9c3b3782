/*
 * Lazily created singleton that turns each statistics event into one log line, such as "onADTJ
 * show success, ad id=9 …", which is the text the tests count.
 */
package com.norneVio;

import android.util.Log;

/**
 * Receives the agents' statistics events: type 0 load, 1 show, 2 click; result 1 success, 0
 * failure.
 */
public class ADManager {
    private static final String TAG = "ADManager";
    private static final String[] TYPES = {"load", "show", "click"};
    private static ADManager instance = null;

    public static ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    public void onADTJ(ADParam adParam, int type, int result) {
        // type indexes TYPES, so only 0 to 2 are accepted; any result other than 1 is logged as a
        // failure.
        Log.i(TAG, "onADTJ " + TYPES[type] + " " + (result == 1 ? "success" : "failure") + ", " + adParam);
    }
}
