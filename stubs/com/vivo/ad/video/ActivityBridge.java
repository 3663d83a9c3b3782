/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.ad.video;

/**
 * Takes the host activity's events while a video plays.
 */
public interface ActivityBridge {
    void onResume();

    void onPause();

    /**
     * @return true when a showing video took the back press and closed
     */
    boolean onBackPressed();
}
