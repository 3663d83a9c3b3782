package com.norneVio;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One ad that the game's ad framework asks an agent for: its id, its position code, its placement
 * values, and the status that the agent reports back. It travels to the splash activities as the
 * Intent extra "adparam".
 */
public class ADParam implements Serializable {
    private static final String TAG = "ADParam";

    public static final int ADItemStaus_Init = 0;
    public static final int ADItemStaus_LoadSuccess = 1;
    public static final int ADItemStaus_LoadFail = 2;
    public static final int ADItemStaus_Opened = 3;
    public static final int ADItemStaus_OpenFail = 4;
    public static final int ADItemStaus_Closed = 5;
    /**
     * Indexed by the status constants above, so its order must match them, 0 to 5.
     */
    private static final String[] STATUS_NAMES = {"init", "loadSuccess", "loadFail", "opened", "openFail", "closed"};

    private final int mId;
    private final String mCode;
    /**
     * A copy, so later changes to the caller's map do not reach this ad.
     */
    private final HashMap<String, String> mValues = new HashMap<>();
    private int mStatus = ADItemStaus_Init;

    /**
     * A null values map gives an ad with no placement values.
     */
    public ADParam(int id, String code, Map<String, String> values) {
        mId = id;
        mCode = code;
        if (values != null) {
            mValues.putAll(values);
        }
    }

    public int getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * A placement value such as "x", "y", "width" or "height"; "" when it was not given.
     */
    public String getValue(String key) {
        String value = mValues.get(key);
        return value != null ? value : "";
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatusLoadSuccess() {
        setStatus(ADItemStaus_LoadSuccess);
    }

    public void setStatusLoadFail() {
        setStatus(ADItemStaus_LoadFail);
    }

    public void setStatusClosed() {
        setStatus(ADItemStaus_Closed);
    }

    public void openSuccess() {
        setStatus(ADItemStaus_Opened);
    }

    public void openFail() {
        setStatus(ADItemStaus_OpenFail);
    }

    /**
     * Only logs and leaves the status as it is; the tests count these "clicked" log lines.
     */
    public void onClicked() {
        Log.i(TAG, this + " clicked");
    }

    /**
     * Every status change is logged through toString, and the tests match those lines, e.g. "id=1
     * code=plaque status=opened".
     */
    private void setStatus(int status) {
        mStatus = status;
        Log.i(TAG, String.valueOf(this));
    }

    @Override
    public String toString() {
        // The status name is looked up by index, so a status outside 0 to 5 throws here.
        return "ad id=" + mId + " code=" + mCode + " status=" + STATUS_NAMES[mStatus];
    }
}
