/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;

/**
 * An interstitial shown as a dialog with the ad's title.
 */
public class VivoInterstitialAd {
    private final Activity mActivity;
    private final String mPosId;
    private final IAdListener mListener;
    private NativeResponse mAd;

    public VivoInterstitialAd(Activity activity, InterstitialAdParams params, IAdListener listener) {
        mActivity = activity;
        mPosId = params.mPosId;
        mListener = listener;
    }

    public void load() {
        VivoAdManager.getInstance().load(mPosId, new VivoAdManager.LoadCallback() {
            @Override
            public void onLoaded(NativeResponse ad) {
                mAd = ad;
                mListener.onAdReady();
            }

            @Override
            public void onFailed(int code, String msg) {
                mListener.onAdFailed(new VivoAdError(code, msg));
            }
        });
    }

    /**
     * Shows nothing until an ad has loaded.
     */
    public void showAd() {
        if (mAd == null) {
            return;
        }
        TextView view = new TextView(mActivity);
        view.setText(mAd.getTitle());
        view.setPadding(60, 60, 60, 60);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAdClick();
            }
        });
        Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mListener.onAdClosed();
            }
        });
        dialog.show();
        mListener.onAdShow();
    }
}
