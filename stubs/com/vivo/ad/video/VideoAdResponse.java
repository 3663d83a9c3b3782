/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.ad.video;

import android.app.Activity;

/**
 * A loaded rewarded video.
 */
public abstract class VideoAdResponse {

    public abstract void playVideoAD(Activity activity);
}
