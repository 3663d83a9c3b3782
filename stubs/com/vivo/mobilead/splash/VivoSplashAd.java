/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.manager.VivoAdManager;

/**
 * A splash ad shown over the activity with the ad's title and the app's title and description; it
 * dismisses itself after SHOW_MS.
 */
public class VivoSplashAd {
    private static final String TAG = "VivoSplashAd";
    static final long SHOW_MS = 3000;

    private final Activity mActivity;
    private final SplashAdListener mListener;
    private final SplashAdParams mParams;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mView;

    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            removeView();
            mListener.onADDismissed();
        }
    };

    public VivoSplashAd(Activity activity, SplashAdListener listener, SplashAdParams params) {
        mActivity = activity;
        mListener = listener;
        mParams = params;
    }

    public void loadAd() {
        Log.i(TAG, "load " + mParams.mPosId + ", orientation " + mParams.mSplashOrientation);
        final long start = SystemClock.uptimeMillis();
        VivoAdManager.getInstance().load(mParams.mPosId, new VivoAdManager.LoadCallback() {
            @Override
            public void onLoaded(NativeResponse ad) {
                if (SystemClock.uptimeMillis() - start > mParams.mFetchTimeout) {
                    mListener.onNoAD(new AdError(3, "fetch timeout"));
                    return;
                }
                mView = new TextView(mActivity);
                mView.setText(ad.getTitle() + "\n\n" + mParams.mAppTitle + " " + mParams.mAppDesc);
                mView.setGravity(Gravity.CENTER);
                mView.setBackgroundColor(Color.rgb(255, 243, 224));
                mView.setTextColor(Color.BLACK);
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onADClicked();
                    }
                });
                mActivity.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mListener.onADPresent();
                mHandler.postDelayed(mDismiss, SHOW_MS);
            }

            @Override
            public void onFailed(int code, String msg) {
                mListener.onNoAD(new AdError(code, msg));
            }
        });
    }

    public void close() {
        mHandler.removeCallbacks(mDismiss);
        removeView();
    }

    private void removeView() {
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
