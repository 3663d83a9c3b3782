package com.norneVio;

import android.app.Activity;
import android.util.Log;

/**
 * One ad network's agent. The game's ad framework creates it, calls init with its activity,
 * loadAdSource, then the load, open and close calls for each ad, and forwards the activity's
 * lifecycle and back presses.
 */
public abstract class BaseADAgent {
    private static final String TAG = "BaseADAgent";

    /**
     * Null until init has been called.
     */
    protected Activity mActivity;

    /**
     * Only keeps the activity and always reports success.
     */
    public boolean init(Activity activity) {
        mActivity = activity;
        return true;
    }

    public void onInitFinish() {
        Log.i(TAG, getAgentName() + " init finished");
    }

    public abstract String getAgentName();

    public abstract void loadAdSource(ADSourceParam adSourceParam);

    public abstract void loadSplash(ADParam adParam);

    public abstract void openSplash(ADParam adParam);

    public abstract void loadIntersitial(ADParam adParam);

    public abstract void openIntersitial(ADParam adParam);

    public abstract void closeIntersitial(ADParam adParam);

    public abstract void loadBanner(ADParam adParam);

    public abstract void openBanner(ADParam adParam);

    public abstract void closeBanner(ADParam adParam);

    public abstract void loadVideo(ADParam adParam);

    public abstract void openVideo(ADParam adParam);

    public abstract void closeVideo(ADParam adParam);

    public abstract void loadOfferWall(ADParam adParam);

    public abstract void openOfferWall(ADParam adParam);

    /**
     * Message ads do nothing by default; only an agent that has them overrides these.
     */
    public void loadMsg(ADParam adParam) {
    }

    public void openMsg(ADParam adParam) {
    }

    public void closeMsg(ADParam adParam) {
    }

    /**
     * The lifecycle calls do nothing unless an agent needs them.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * @return true when the agent used the back press
     */
    public boolean onBackPressed() {
        // By default the back press stays with the game.
        return false;
    }
}
