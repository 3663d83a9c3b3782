/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vivo.ad.nativead.NativeResponse;

import java.util.HashMap;

/**
 * The SDK's set-up and its ad inventory, keyed by position id. Every load is answered on the main
 * looper, never from inside the call that asked for it.
 */
public class VivoAdManager {
    private static final String TAG = "VivoAdManager";
    private static final VivoAdManager INSTANCE = new VivoAdManager();

    private final HashMap<String, NativeResponse> mInventory = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAppId;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String appId) {
        Log.i(TAG, "init appId=" + appId);
        mAppId = appId;
    }

    /**
     * The stand-in's own call: from now on the position serves this ad.
     */
    public void serve(String posId, String title, String desc, String iconUrl, String imgUrl, int adType, int appStatus) {
        mInventory.put(posId, new NativeResponse(title, desc, iconUrl, imgUrl, adType, appStatus));
    }

    /**
     * Answers the ad of the position, or a failure when the SDK is not set up or the position has
     * no ad.
     */
    public void load(final String posId, final LoadCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeResponse ad = mInventory.get(posId);
                if (mAppId == null || mAppId.length() == 0) {
                    callback.onFailed(1, "SDK not initialized");
                } else if (ad == null) {
                    callback.onFailed(2, "no ad at position " + posId);
                } else {
                    callback.onLoaded(ad);
                }
            }
        });
    }

    public interface LoadCallback {
        void onLoaded(NativeResponse ad);

        void onFailed(int code, String msg);
    }
}
