/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.manager.VivoAdManager;

/**
 * A rewarded video: it plays over the activity, showing the ad's title, and completes once it has
 * played VIDEO_LENGTH_MS; pausing the activity pauses it.
 */
public class VivoVideoAd {
    static final long VIDEO_LENGTH_MS = 15000;

    private final String mPosId;
    private final VideoAdListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mPlayer;
    private boolean mCompleted;
    private long mPlayed;
    private long mResumedAt = -1;

    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            mResumedAt = -1;
            mPlayed = VIDEO_LENGTH_MS;
            mCompleted = true;
            mListener.onVideoCompletion();
        }
    };

    private final ActivityBridge mBridge = new ActivityBridge() {
        @Override
        public void onResume() {
            resume();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public boolean onBackPressed() {
            if (mPlayer == null) {
                return false;
            }
            pause();
            ((ViewGroup) mPlayer.getParent()).removeView(mPlayer);
            mPlayer = null;
            if (mCompleted) {
                mListener.onVideoCloseAfterComplete();
            } else {
                mListener.onVideoClose((int) mPlayed);
            }
            return true;
        }
    };

    public VivoVideoAd(Activity activity, VideoAdParams params, VideoAdListener listener) {
        mPosId = params.mPosId;
        mListener = listener;
    }

    public void loadAd() {
        VivoAdManager.getInstance().load(mPosId, new VivoAdManager.LoadCallback() {
            @Override
            public void onLoaded(final NativeResponse ad) {
                mListener.onAdLoad(new VideoAdResponse() {
                    @Override
                    public void playVideoAD(Activity activity) {
                        play(activity, ad);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                mListener.onAdFailed(msg);
            }
        });
    }

    public ActivityBridge getActivityBridge() {
        return mBridge;
    }

    private void play(Activity activity, NativeResponse ad) {
        mPlayer = new TextView(activity);
        mPlayer.setText(ad.getTitle());
        mPlayer.setGravity(Gravity.CENTER);
        mPlayer.setBackgroundColor(Color.BLACK);
        mPlayer.setTextColor(Color.WHITE);
        activity.addContentView(mPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCompleted = false;
        mPlayed = 0;
        mResumedAt = -1;
        mListener.onVideoStart();
        resume();
    }

    private void resume() {
        if (mPlayer == null || mCompleted || mResumedAt >= 0) {
            return;
        }
        mResumedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mComplete, VIDEO_LENGTH_MS - mPlayed);
    }

    private void pause() {
        if (mResumedAt < 0) {
            return;
        }
        mHandler.removeCallbacks(mComplete);
        mPlayed += SystemClock.uptimeMillis() - mResumedAt;
        mResumedAt = -1;
    }
}
