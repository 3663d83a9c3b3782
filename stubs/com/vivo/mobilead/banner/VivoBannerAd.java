/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;

/**
 * A banner that loads at once and shows the ad's title; with a refresh interval it loads again
 * that many seconds after each show, until destroyed.
 */
public class VivoBannerAd {
    private final String mPosId;
    private final IAdListener mListener;
    private final TextView mAdView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRefreshSeconds;
    private boolean mDestroyed;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public VivoBannerAd(Activity activity, BannerAdParams params, IAdListener listener) {
        mPosId = params.mPosId;
        mListener = listener;
        mAdView = new TextView(activity);
        mAdView.setBackgroundColor(Color.rgb(21, 101, 192));
        mAdView.setTextColor(Color.WHITE);
        mAdView.setPadding(40, 30, 40, 30);
        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAdClick();
            }
        });
        load();
    }

    private void load() {
        VivoAdManager.getInstance().load(mPosId, new VivoAdManager.LoadCallback() {
            @Override
            public void onLoaded(NativeResponse ad) {
                if (mDestroyed) {
                    return;
                }
                mAdView.setText(ad.getTitle());
                mListener.onAdReady();
                mListener.onAdShow();
                if (mRefreshSeconds > 0) {
                    mHandler.postDelayed(mRefresh, mRefreshSeconds * 1000L);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (!mDestroyed) {
                    mListener.onAdFailed(new VivoAdError(code, msg));
                }
            }
        });
    }

    public void setRefresh(int seconds) {
        mRefreshSeconds = seconds;
    }

    public View getAdView() {
        return mAdView;
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacks(mRefresh);
    }
}
