package com.norneVio;

/**
 * The ad source an agent serves: here only the app id that the vivo SDK is set up with.
 */
public class ADSourceParam {
    /**
     * The app id the ad source is set up with.
     */
    private final String mAppId;

    public ADSourceParam(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
