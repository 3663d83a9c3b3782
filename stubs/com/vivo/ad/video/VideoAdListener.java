/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.ad.video;

public interface VideoAdListener {
    void onAdLoad(VideoAdResponse videoAdResponse);

    void onAdFailed(String msg);

    void onVideoStart();

    void onVideoCompletion();

    /**
     * Closed before completion, at this position in milliseconds.
     */
    void onVideoClose(int position);

    void onVideoCloseAfterComplete();

    void onVideoError(String msg);

    void onFrequency();

    void onRequestLimit();

    void onNetError(String msg);
}
