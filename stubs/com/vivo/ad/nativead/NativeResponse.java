/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.ad.nativead;

import android.util.Log;
import android.view.View;

/**
 * One served ad.
 */
public class NativeResponse {
    private static final String TAG = "NativeResponse";

    private final String mTitle;
    private final String mDesc;
    private final String mIconUrl;
    private final String mImgUrl;
    private final int mAdType;
    private final int mAppStatus;

    public NativeResponse(String title, String desc, String iconUrl, String imgUrl, int adType, int appStatus) {
        mTitle = title;
        mDesc = desc;
        mIconUrl = iconUrl;
        mImgUrl = imgUrl;
        mAdType = adType;
        mAppStatus = appStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    /**
     * 1 a picture ad, 2 an app ad.
     */
    public int getAdType() {
        return mAdType;
    }

    /**
     * 0 when the advertised app is not installed.
     */
    public int getAPPStatus() {
        return mAppStatus;
    }

    /**
     * An exposure counts only for a view that is on screen.
     */
    public void onExposured(View view) {
        if (view.isShown()) {
            Log.i(TAG, "exposure of " + mTitle);
        }
    }

    public void onClicked(View view, int x, int y) {
        Log.i(TAG, "click on " + mTitle + " at " + x + "," + y);
    }
}
