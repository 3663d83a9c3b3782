/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.nativead;

import android.content.Context;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.Collections;

public class VivoNativeAd {
    private final NativeAdParams mParams;
    private final NativeAdListener mListener;

    public VivoNativeAd(Context context, NativeAdParams params, NativeAdListener listener) {
        mParams = params;
        mListener = listener;
    }

    public void loadAd() {
        VivoAdManager.getInstance().load(mParams.mPosId, new VivoAdManager.LoadCallback() {
            @Override
            public void onLoaded(NativeResponse ad) {
                mListener.onADLoaded(Collections.singletonList(ad));
            }

            @Override
            public void onFailed(int code, String msg) {
                mListener.onNoAD(new AdError(code, msg));
            }
        });
    }
}
