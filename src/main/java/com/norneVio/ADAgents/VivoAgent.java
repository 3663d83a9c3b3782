/*
 * Connects the vivo ad SDK to the BaseADAgent interface for splash, interstitial, banner and
 * rewarded video ads, turning each SDK listener event into ADParam status changes and
 * ADManager.onADTJ reports. loadAdSource must run before any ad so that VivoADAPI is initialized
 * with the app id, which openSplash also forwards. Interstitials and videos are loaded into maps
 * keyed by the ADParam id, and the open calls look them up there; banners share one lazily built
 * container. While a rewarded video plays, openVideo keeps the SDK's ActivityBridge, and onResume,
 * onPause and onBackPressed forward to it. Success is reported either when the video closes after
 * completing or when the game resumes.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.VivoUtils.VivoADAPI;
import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.banner.VivoBannerAd;
import com.vivo.mobilead.interstitial.InterstitialAdParams;
import com.vivo.mobilead.interstitial.VivoInterstitialAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

import java.util.HashMap;

public class VivoAgent extends BaseADAgent {
    public static final String AGENTNAME="vivo";
    static final String TAG="VivoAgent";
    /**
     * Stays empty until loadAdSource sets it, and openSplash passes on whatever value it holds at
     * that moment.
     */
    String mAppid = "";

    @Override
    public boolean init(Activity mainActivity) {
        super.init(mainActivity);
        // init reports that it has finished right away; the SDK itself is started later in
        // loadAdSource, because the app id only comes with the ad source.
        onInitFinish();
         return true;
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        mAppid = adSourceParam.getAppId();

        // The singleton is initialized only once, so a later ad source with a different app id
        // does not re-initialize it.
        if(!VivoADAPI.getInstance().isInited()) {
            VivoADAPI.getInstance().init(mActivity,mAppid);
        }
    }

    /**
     * Built on the first loadBanner call and then reused for every later banner; openBanner and
     * closeBanner expect it to exist.
     */
    private FrameLayout mBannerAdContainer=null;

    @Override
    public void loadSplash(final ADParam adParam) {
        // The splash needs no preload, so it is marked as loaded at once; the real request starts
        // when openSplash launches VivoSplashActivity.
        adParam.setStatusLoadSuccess();
    }

    @Override
    public void openSplash(final ADParam adParam) {
        // Below API 19 (KITKAT) the method only logs, and adParam gets no open result or status
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(mActivity, VivoSplashActivity.class);
            intent.putExtra("appid", mAppid);
            intent.putExtra("code", adParam.getCode());
            // The extras give the splash activity the app id, the placement code and the ADParam
            // itself.
            intent.putExtra("adparam", adParam);
            mActivity.startActivity(intent);
        } else {
            Log.d(TAG,"openSplash: Build.VERSION.SDK_INT < 19 , is too old for vivo sdk.");
        }
    }

    /**
     * Keyed by ADParam id so that several interstitials can be loaded and opened independently;
     * onAdFailed and onAdClosed remove their own entry.
     */
    private HashMap<Integer, VivoInterstitialAd> mInterstitialAdMap = new HashMap<Integer, VivoInterstitialAd>();

    @Override
    public void loadIntersitial(final ADParam adParam) {
        InterstitialAdParams.Builder builder = new InterstitialAdParams.Builder(adParam.getCode());
        // The ad is also kept in mVivoInterstitialAd, but openIntersitial finds ads only through
        // mInterstitialAdMap.
        mVivoInterstitialAd = new VivoInterstitialAd(mActivity,  builder.build(), new IAdListener() {

            @Override
            public void onAdShow() {
                Log.i(TAG, "Plaque show");
                // For interstitials, openSuccess is reported when the ad is actually shown, not
                // when showAd is called.
                adParam.openSuccess();

                ADManager.getInstance().onADTJ(adParam, 1, 1);
            }

            @Override
            public void onAdFailed(final VivoAdError vivoAdError) {
                Log.i(TAG, "plaque load fail" + vivoAdError.toString());
                ADManager.getInstance().onADTJ(adParam, 0, 0);

                adParam.setStatusLoadFail();
                // Removing the entry makes a later openIntersitial for this id take the openFail
                // branch instead of showing a failed ad.
                mInterstitialAdMap.remove(adParam.getId());
            }

            @Override
            public void onAdReady() {
                Log.i(TAG, "plaque load success");
                adParam.setStatusLoadSuccess();
                ADManager.getInstance().onADTJ(adParam, 0, 1);

            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "plaque clicked");
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "plaque closed");
                adParam.setStatusClosed();
                mInterstitialAdMap.remove(adParam.getId());

            }
        });

        mVivoInterstitialAd.load();
        mInterstitialAdMap.put(adParam.getId(), mVivoInterstitialAd);

    }

    @Override
    public void openIntersitial(ADParam adParam) {
        // An id with no entry (never loaded, load failed, or already closed) gets openFail.
        VivoInterstitialAd it = mInterstitialAdMap.get(adParam.getId());
        if (it != null) {
            it.showAd();
        } else {
            adParam.openFail();
        }
    }

    @Override
    public void closeIntersitial(ADParam adParam) {


    }

    private VivoBannerAd mVivoBanner;
    private VivoInterstitialAd mVivoInterstitialAd;
    @Override
    public void loadBanner(final ADParam adParam) {
        // The container is built once: a full-screen RelativeLayout holding a wrap-content
        // FrameLayout that is pinned to the bottom center.
        if(mBannerAdContainer==null) {
            RelativeLayout bannerContainer = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            mBannerAdContainer = new FrameLayout(mActivity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            bannerContainer.addView(mBannerAdContainer, params);

            // addContentView places the layer over the activity's existing content instead of
            // replacing it.
            mActivity.addContentView(bannerContainer, rLayoutParams);

        }
        // A banner is marked as loaded at once, because the real SDK request happens in
        // openBanner.
        adParam.setStatusLoadSuccess();

    }

    @Override
    public void openBanner(final ADParam adParam) {
        // Any previous banner view is cleared and its banner destroyed before a new one is
        // created, so only one banner is shown and refreshed. loadBanner must have run first,
        // otherwise the container is null.
        mBannerAdContainer.removeAllViews();
        if (mVivoBanner != null) {
            mVivoBanner.destroy();
        }

        final BannerAdParams.Builder builder = new BannerAdParams.Builder(adParam.getCode());

        mVivoBanner = new VivoBannerAd(mActivity, builder.build(), new IAdListener() {
            @Override
            public void onAdReady() {
                ADManager.getInstance().onADTJ(adParam, 0, 1);

            }

            @Override
            public void onAdShow() {
                ADManager.getInstance().onADTJ(adParam, 1, 1);
                adParam.openSuccess();
            }

            @Override
            public void onAdFailed(final VivoAdError vivoAdError) {
                Log.i(TAG, "banner load fail::" + vivoAdError);
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                // The banner is requested when it is opened, so a failed request is reported as
                // openFail rather than as a load failure.
                adParam.openFail();
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "Banner clicked");
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }

            @Override
            public void onAdClosed() {
                // A close by the user tears the banner down in the same way as closeBanner does.
                mBannerAdContainer.removeAllViews();
                if (mVivoBanner != null) {
                    mVivoBanner.destroy();
                }
            }
        });

        mVivoBanner.setRefresh(15);

        View adView = mVivoBanner.getAdView();
        // If the SDK returns no view, nothing is added to the container.
        if(adView!=null){
            mBannerAdContainer.addView(adView);
        }

    }

    @Override
    public void closeBanner(final ADParam adParam) {
        mBannerAdContainer.removeAllViews();
        if(mVivoBanner!=null){
            mVivoBanner.destroy();
        }
    }

    /**
     * Music stream volume saved by openVideo and restored when a completed video is reported as a
     * success.
     */
    private int currentVol = 0;
    /**
     * The bridge of the video now playing; when it is null, the lifecycle and back-key forwarding
     * below is skipped.
     */
    private ActivityBridge mActivityBridge = null;
    private HashMap<Integer, VivoVideoAd> videoMap = new HashMap<Integer, VivoVideoAd>();
    /**
     * A video can be played only when its id has both an ad in videoMap and a load response here;
     * onAdLoad alone fills this map.
     */
    private HashMap<Integer, VideoAdResponse> videoResponseMap = new HashMap<Integer, VideoAdResponse>();


    @Override
    public void loadVideo(final ADParam adParam) {
        VideoAdParams.Builder builder = new VideoAdParams.Builder(adParam.getCode());

        VivoVideoAd vivoVideoAd = new VivoVideoAd(mActivity, builder.build(), new VideoAdListener() {

            /**
             * 激励视频广告跳过后触发
             */
            @Override
            public void onVideoClose(int position) {
                Log.i(TAG, "Video closed. i=" + position + "  paramId=" + adParam.getId());
                // A skipped video reports openFail and closes without an onADTJ call.
                adParam.openFail();
                adParam.setStatusClosed();

            }

            /**
             * 激励视频广告播放完成后的关闭触发
             */
            @Override
            public void onVideoCloseAfterComplete() {
                Log.i(TAG, "Video closed after complete." + "paramId=" + adParam.getId());
                ADManager.getInstance().onADTJ(adParam, 1, 1);
                adParam.openSuccess();

                AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                // Puts back the music volume that openVideo saved before playback.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVol,0);
                adParam.setStatusClosed();
                // The success is reported here, so onResume must not report it again.
                isVideoComplete = false;

            }

            /**
             * 激励视频加载结果回调
             */
            @Override
            public void onAdLoad(final VideoAdResponse videoAdResponse) {
                Log.i(TAG, "Video load success.paramId=" + adParam.getId());
                adParam.setStatusLoadSuccess();
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                // The response is stored only on success, so openVideo after a failed load goes to
                // its failure branch.
                videoResponseMap.put(adParam.getId(), videoAdResponse);
            }

            /**
             * 激励视频广告加载失败
             */
            @Override
            public void onAdFailed(String msg) {
                Log.i(TAG, "Video load fail,msg=" + msg + ", paramId=" + adParam.getId());
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }


            /**
             * 激励视频广告播放出错触发
             */
            @Override
            public void onVideoError(String errorMsg) {
                Log.i(TAG, "Video play fail. errorMsg=" + errorMsg + ", paramId=" + adParam.getId());
                adParam.openFail();
                adParam.setStatusClosed();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            /**
             * 激励视频拉取过频繁的结果回调
             */
            @Override
            public void onFrequency() {
                Log.i(TAG, "Video load  frequency太频繁.paramId=" + adParam.getId());
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            @Override
            public void onRequestLimit() {
                Log.i(TAG, "Video load request limit.paramId=" + adParam.getId());
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }


            /**
             * 激励视频播放完成触发
             */
            @Override
            public void onVideoCompletion() {
                // Sets the flag only; success is reported later by onVideoCloseAfterComplete or
                // onResume.
                isVideoComplete=true;
                Log.i(TAG, "Video completed." + "paramId=" + adParam.getId());
            }

            /**
             * 无网络
             */
            @Override
            public void onNetError(String errorMsg) {
                Log.i(TAG, "Video net error." + "errorMsg=" + errorMsg + "  paramId=" + adParam.getId());
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            /**
             * 激励视频广告播放开始触发
             */
            @Override
            public void onVideoStart() {
            }
        });
        vivoVideoAd.loadAd();
        // The ad stays in videoMap after it is played; loading again for the same id replaces it
        // and brings a fresh response.
        this.videoMap.put(adParam.getId(), vivoVideoAd);

    }

    private ADParam videoOpenParam;

    @Override
    public void openVideo(final ADParam adParam) {
        // onResume reports on videoOpenParam; resetting the flag keeps an earlier completion from
        // counting for this open.
        videoOpenParam = adParam;
        isVideoComplete=false;

        Log.d(TAG,"Open video .paramId=" + adParam.getId());

        VivoVideoAd vivoVideoAd = this.videoMap.get(adParam.getId());
        VideoAdResponse videoAdResponse = this.videoResponseMap.get(adParam.getId());
        if (vivoVideoAd != null && videoAdResponse != null) {
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            // The volume is read before playback so that it can be restored after a completed
            // video.
            currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            this.mActivityBridge = vivoVideoAd.getActivityBridge();
            // A played response is spent: a later open needs a new load result.
            this.videoResponseMap.remove(adParam.getId());
            videoAdResponse.playVideoAD(mActivity);

        } else {
            // Clearing the bridge stops lifecycle events from going to a video that is not
            // playing.
            this.mActivityBridge = null;
            adParam.openFail();
            adParam.setStatusClosed();
        }
    }

    @Override
    public void closeVideo(final ADParam adParam) {

    }

    /**
     * Converts with the system display density, for example 10 dp at density 2.75 gives 27.5,
     * which rounds to 28 px.
     */
    public static int dpToPx(final float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }

    public static int sp2px(final float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        // Adds 0.5 and then truncates: 10 sp at scaledDensity 2.75 gives 27.5 + 0.5 = 28.0, so 28
        // px.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获得屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // Reads the metrics of the window manager's default display, filled into a fresh
        // DisplayMetrics.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Same lookup as getScreenHeight, returning widthPixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 是否视频播放结束 为了在视频播放结束时被调用一次openSuccess
     */
    private boolean isVideoComplete = false;

    @Override
    public void onResume(Activity activity){
        super.onResume(activity);
        if (this.mActivityBridge != null) {
            // While a video plays, the resume is forwarded to the SDK's activity bridge before the
            // completion check below.
            this.mActivityBridge.onResume();
        }

        // A completed rewarded video that onVideoCloseAfterComplete has not reported yet reports
        // success here on return to the game; isVideoComplete is cleared afterwards so one
        // completion yields one success.
        if(isVideoComplete && videoOpenParam != null) {
            ADManager.getInstance().onADTJ(videoOpenParam, 1, 1);
            videoOpenParam.openSuccess();

            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVol,0);
            videoOpenParam.setStatusClosed();
            isVideoComplete = false;

        }
    }

    @Override
    public void onPause(Activity activity){
        super.onPause(activity);
        if (this.mActivityBridge != null) {
            this.mActivityBridge.onPause();
        }
    }

    @Override
    public boolean onBackPressed(){
        // While a video plays, the bridge decides first; only when it does not consume the back
        // press does the base class handle it.
        if(this.mActivityBridge!=null&&this.mActivityBridge.onBackPressed()){
            return true;
        }
        else{
            return super.onBackPressed();
        }
    }

    @Override
    public String getAgentName() {
        // Returns the fixed name "vivo" held in AGENTNAME.
        return AGENTNAME;
    }

    @Override
    public void loadOfferWall(ADParam adParam){

    }

    @Override
    public void openOfferWall(ADParam adParam){

    }
}
