/*
 * Shows native banner ads and native message ads over the current activity, each inside its own
 * full-screen NativeFrameLayout overlay added to the activity's content. Banners load and show in
 * one step: openBanner requests a native ad, fetches its icon and big image, attaches the inflated
 * layout at the size and offset taken from the ADParam, and schedules itself to run again 30
 * seconds later until closeBanner stops it. Messages split the steps: loadMsg fetches a response
 * and prepares its view, keyed by ADParam id in two maps, and openMsg later attaches that view.
 * The SDK is started once in loadAdSource, and the splash, interstitial, video and offer-wall
 * methods do nothing here.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.Vivo.R;
import com.norneVio.VivoNativeAD.NativeFrameLayout;
import com.norneVio.VivoUtils.NativeImageView;
import com.norneVio.VivoUtils.PermissionUtil;
import com.norneVio.VivoUtils.VivoADAPI;
import com.norneVio.utils.NormalLoadPictrue;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.util.HashMap;
import java.util.List;

public class VivoNativeMAgent extends BaseADAgent {
    private final String agentName="vivoNativeM";
    private final String TAG="VivoNativeMAgent";
    /**
     * Created by the first loadBanner and reused after that; each banner that is shown replaces
     * the container's children.
     */
    private NativeFrameLayout mBannerContainer;
    private Handler handler = new Handler();
    /**
     * Reopening calls openBanner, which posts this runnable again, so the refresh repeats every 30
     * seconds until closeBanner removes it.
     */
    private Runnable bannerRefresh=new Runnable() {
        @Override
        public void run() {
            if(openAdParam != null)
                openBanner(openAdParam);
        }
    };//30秒自动刷新banner
    private NativeFrameLayout msgContainer;
    /**
     * The last ADParam given to openBanner, reused by each refresh.
     */
    private ADParam openAdParam ;
    private AQuery query ;
    /**
     * Set by openBanner and cleared by closeBanner, so a banner whose image finishes loading after
     * closeBanner is not attached.
     */
    private boolean canOpen = true;
    /**
     * One field shared by every banner load, so the latest icon callback decides whether a banner
     * is shown.
     */
    private boolean isIconLoaded = false;

    @Override
    public String getAgentName(){
        return agentName;
    }

    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        onInitFinish();
        return true;
    }

    @Override
    public void loadSplash(ADParam adParam) {

    }

    @Override
    public void openSplash(ADParam adParam) {

    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        // The SDK starts only once per process. Any exception from the permission request or from
        // init is printed and dropped, and the agent carries on.
        if(!VivoADAPI.getInstance().isInited()) {
            try {
                PermissionUtil.checkAndRequestPermissions(mActivity);  //动态申请一些危险权限
                VivoADAPI.getInstance().init(mActivity, adSourceParam.getAppId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadIntersitial(ADParam adParam) {

    }

    @Override
    public void openIntersitial(ADParam adParam) {

    }

    @Override
    public void closeIntersitial(ADParam adParam) {

    }

    @Override
    public void loadBanner(ADParam adParam) {
        // The overlay is added only once. This marks the banner as loaded without fetching
        // anything; the actual fetch happens in openBanner.
        if(mBannerContainer ==null) {
            mBannerContainer = new NativeFrameLayout(mActivity);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(mBannerContainer, containerParams);
        }
         adParam.setStatusLoadSuccess();
    }

    @Override
    public void openBanner(ADParam adParam) {
        openAdParam = adParam ;
        canOpen = true ;
        // Posted before the load starts, so the refresh is scheduled even when this load fails. A
        // pending refresh is replaced, so a second openBanner call keeps one refresh running.
        handler.removeCallbacks(bannerRefresh);
        handler.postDelayed(bannerRefresh,30000);
        // The ADParam code selects the ad placement to request.
        NativeAdParams.Builder builder = new NativeAdParams.Builder(adParam.getCode());
        VivoNativeAd vivoNativeAd = new VivoNativeAd(mActivity, builder.build(), new NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeResponse> list) {
                // An empty or null list reports nothing, and the banner is tried again at the next
                // refresh.
                if (list != null && list.size() > 0) {
                    Log.i(TAG, "nativeM banner load success");
                    final NativeResponse nativeResponse = list.get(0);
                    // The load is reported here, before either image is fetched.
                    ADManager.getInstance().onADTJ(adParam,0,1);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    String width =  adParam.getValue("width") ;
                    // An empty value means MATCH_PARENT; for example, "600" gives a width of 600
                    // px.
                    params.width = width.length() > 0 ? Integer.parseInt(width) : (FrameLayout.LayoutParams.MATCH_PARENT);
                    String height =  adParam.getValue("height") ;
                    params.height  = height.length() > 0 ? Integer.parseInt(height) : (FrameLayout.LayoutParams.MATCH_PARENT);
                    String str_x = adParam.getValue("x");
                    // A missing x or y gives a margin of -1.
                    int x = str_x.length() > 0 ? Integer.parseInt(str_x) : -1;
                    String str_y = adParam.getValue("y");
                    int y = str_y.length() > 0 ? Integer.parseInt(str_y) : -1;

                    // Only the left and top margins come from the ADParam; the right and bottom
                    // margins stay at -1.
                    params.setMargins(x, y, -1, -1);
                    Log.i(TAG,"x="+x+"  y="+y+" with="+params.width+" height="+params.height);

                    LayoutInflater inflater = mActivity.getLayoutInflater();
                    // The layout is inflated without a parent; its layout params are supplied when
                    // it is added to the container.
                    final RelativeLayout bannerView = (RelativeLayout) inflater.inflate(R.layout.native_m_banner, null);
                    final ImageView iconView = bannerView.findViewById(R.id.img_icon_below);
                    // Each load keeps its own query for the success callback below.
                    final AQuery query = new AQuery(bannerView);
                    // A response without an icon has no icon to wait for.
                    isIconLoaded = nativeResponse.getIconUrl() == null;
                    if (nativeResponse.getIconUrl() != null) {
                        Log.i(TAG,"nativeM banner IconUrl="+nativeResponse.getIconUrl());
                        NormalLoadPictrue loadPictrue = new NormalLoadPictrue();
                        loadPictrue.getPicture(nativeResponse.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
                            @Override public void onLoaded(Bitmap bitmap) {
                                Log.e(TAG,"native banner,NormalLoadPictrue onLoaded");
                                iconView.setImageBitmap(bitmap);
                                // The icon is asked for before the big image, so it answers first.
                                // The banner is shown only if the icon has loaded when the big
                                // image succeeds.
                                isIconLoaded=true;
                            }
                            @Override
                            public void onFail() {
                                isIconLoaded = false;
                            }
                        });

                    }
                    final NativeImageView bigImageView = bannerView.findViewById(R.id.img_big);
                    if (nativeResponse.getImgUrl()!= null) {

                        Log.i(TAG,"nativeM banner ImgUrl="+nativeResponse.getImgUrl());
                        // The banner is shown only from this image's success callback, so a failed
                        // big image always fails the open.
                        bigImageView.setImageURL(nativeResponse.getImgUrl(), new NativeImageView.SetImgCallBack() {

                            @Override
                            public void success() {
                                Log.i(TAG,"nativeM banner 设置大图成功");
                                // The view changes run through runOnUiThread, so they happen on
                                // the UI thread whichever thread calls success.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the icon failed, the open is reported as failed even
                                        // though the big image loaded.
                                        if(isIconLoaded ) {
                                            if (nativeResponse.getTitle() != null) {
                                                query.id(R.id.title_tv).text(nativeResponse.getTitle());
                                            }
                                            if (nativeResponse.getDesc() != null) {
                                                query.id(R.id.desc_tv).text(nativeResponse.getDesc());
                                            }

                                            ImageView closeView = bannerView.findViewById(R.id.close);
                                            // The close button only clears the container. The
                                            // refresh stays scheduled, so a banner comes back at
                                            // the next refresh.
                                            closeView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mBannerContainer.removeAllViews();
                                                }
                                            });


                                            // When canOpen is false, the result is dropped without
                                            // any open report.
                                            if (mBannerContainer != null && canOpen) {
                                                mBannerContainer.removeAllViews();
                                                mBannerContainer.addView(bannerView,params);

                                                // Exposure is reported only after the view is inside
                                                // the container.
                                                nativeResponse.onExposured(bannerView);
                                                adParam.openSuccess();
                                                ADManager.getInstance().onADTJ(adParam,1,1);
                                                bannerView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Log.i(TAG,"nativeM banner clicked");
                                                        // The click is passed on with the point that the
                                                        // container reports.
                                                        nativeResponse.onClicked(bannerView, mBannerContainer.getPoint().x, mBannerContainer.getPoint().y);
                                                        adParam.onClicked();
                                                        ADManager.getInstance().onADTJ(adParam,2,1);
                                                    }
                                                });
                                            }



                                        }else{
                                            adParam.openFail();
                                            ADManager.getInstance().onADTJ(adParam,0,0);
                                        }
                                    }
                                });


                            }

                            @Override
                            public void failed() {
                                Log.e(TAG,"nativeM banner 设置大图失败");
                                adParam.openFail();
                                ADManager.getInstance().onADTJ(adParam,0,0);
                            }
                        });


                    } else {
                        // A response without a big image fails the open, even if it has an icon.
                        adParam.openFail();
                        ADManager.getInstance().onADTJ(adParam,0,0);
                    }




                }
            }

            @Override
            public void onNoAD(AdError adError) {
                //广告加载失败
                Log.e(TAG,"nativeM banner error.errorCode="+adError.getErrorCode()+" msg="+adError.getErrorMsg());
                adParam.openFail();
                ADManager.getInstance().onADTJ(adParam,0,0);

            }
        });
        // The callbacks arrive after this returns, so openBanner does not know the outcome when it
        // returns.
        vivoNativeAd.loadAd();
    }

    @Override
    public void closeBanner(ADParam adParam) {
        // Clears the banner, cancels the pending refresh and blocks late results; a later
        // openBanner enables them again.
        mBannerContainer.removeAllViews();
        handler.removeCallbacks(bannerRefresh);
        canOpen = false ;
    }

    @Override
    public void loadVideo(ADParam adParam) {

    }

    @Override
    public void openVideo(ADParam adParam) {

    }

    @Override
    public void closeVideo(ADParam adParam) {

    }

    @Override
    public void loadMsg(ADParam adParam) {
        // This overlay is separate from the banner container, so a banner and a message can be
        // shown at the same time.
        if(msgContainer ==null) {
            msgContainer = new NativeFrameLayout(mActivity);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(msgContainer, containerParams);

        }
        Log.i(TAG,"loadMsg adParam:" + adParam.getId());
        // Only the first loadMsg for this agent waits 5 seconds; later calls load at once. The
        // delay uses a Handler on the calling thread's looper.
        if (isFirstTime) {
            Log.d(TAG, "It's the first time to loadVivoMsgPlaque, delay 5s");
            isFirstTime = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.d(TAG, "5s gone, loadVivoMsgPlaque");
                    loadVivoMsgPlaque(adParam);
                }
            }, 5000);
        } else {
            loadVivoMsgPlaque(adParam);
        }
    }

    private boolean isFirstTime = true;

    private void loadVivoMsgPlaque(final ADParam adParam){
        NativeAdParams.Builder builder = new NativeAdParams.Builder(adParam.getCode());
        VivoNativeAd vivoNativeAd = new VivoNativeAd(mActivity, builder.build(), new NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeResponse> list) {
                // A null list, an empty list or a null first entry all mark the load as failed.
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam,0,0);
                    return;
                }

                NativeResponse nativeResponse = list.get(0);
                // Responses and views are keyed by the ADParam id so that openMsg can find what
                // loadMsg prepared. A new load with the same id replaces the earlier entry, and its
                // view once that view's image has loaded.
                msgMap.put(adParam.getId(), nativeResponse);
                // The old view is removed at once, so openMsg shows nothing for this id until the
                // new image succeeds.
                msgViewMap.remove(adParam.getId());
                LayoutInflater inflater = mActivity.getLayoutInflater();
                final RelativeLayout bannerView = (RelativeLayout) inflater.inflate(R.layout.native_m_banner, null);
                // The shared query field is replaced on every message load.
                query = new AQuery(bannerView);
                // The big image is preferred and the icon URL is the fallback; a response with
                // only an icon shows that icon in the big image view.
                String imgurl = nativeResponse.getImgUrl();
                if(imgurl == null)
                {
                    imgurl = nativeResponse.getIconUrl();
                }

                NativeImageView bigImageView = bannerView.findViewById(R.id.img_big);

                // On this path msgMap already holds the response but msgViewMap holds no view, so
                // openMsg does nothing for this id.
                if (imgurl == null ) {
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam,0,0);
                    return;
                }

                Log.i(TAG, "nativeM Msg ImgUrl=" + imgurl);
                bigImageView.setImageURL(imgurl, new NativeImageView.SetImgCallBack() {
                    @Override
                    public void success() {
                        Log.i(TAG, "Msg load success");
                        adParam.setStatusLoadSuccess();
                        // The view is stored only after its image has loaded, and openMsg needs
                        // both map entries.
                        msgViewMap.put(adParam.getId(), bannerView);
                        ADManager.getInstance().onADTJ(adParam,0,1);
                    }

                    @Override
                    public void failed() {
                        Log.i(TAG, "Msg load failed");
                        adParam.setStatusLoadFail();
                        ADManager.getInstance().onADTJ(adParam,0,0);
                    }
                });

                // The title and description are set right after the image request, without waiting
                // for it to finish.
                if (nativeResponse.getTitle() != null) {
                    query.id(R.id.title_tv).text(nativeResponse.getTitle());
                }
                if (nativeResponse.getDesc() != null) {
                    query.id(R.id.desc_tv).text(nativeResponse.getDesc());
                }

                ImageView closeView = bannerView.findViewById(R.id.close);
                closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i(TAG, "Msg closed");
                            // The map entries are kept, so a later openMsg with the same id can
                            // show the same view again.
                            msgContainer.removeAllViews();
                            adParam.setStatusClosed();
                    }
                });
            }

                @Override
                public void onNoAD (AdError adError){
                //广告加载失败
                adParam.setStatusLoadFail();
                // Marks the load as failed and logs the SDK's error code and message.
                Log.e(TAG, "Msg load failed.errorCode=" + adError.getErrorCode() + ", errorMsg=" + adError.getErrorMsg());
            }
        });
        vivoNativeAd.loadAd();
    }

    //以下的变量是为了vivo消息模板所用
    private HashMap<Integer, NativeResponse> msgMap = new HashMap<Integer, NativeResponse>();
    /**
     * Holds a view only once its image has loaded.
     */
    private HashMap<Integer, RelativeLayout> msgViewMap = new HashMap<Integer, RelativeLayout>();

    @Override
    public void openMsg(final ADParam adParam) {

        NativeResponse nativeResponse = msgMap.get(adParam.getId());
        final RelativeLayout bannerView = msgViewMap.get(adParam.getId());
        // If the load has not finished or has failed, the method returns without reporting
        // anything.
        if (nativeResponse == null || bannerView == null) {
            return;
        }
        // The size and offset rules are the same as for the banner: empty values give
        // MATCH_PARENT, or -1 for the margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        String width =  adParam.getValue("width") ;
        params.width = width.length() > 0 ? Integer.parseInt(width) : (FrameLayout.LayoutParams.MATCH_PARENT);
        String height =  adParam.getValue("height") ;
        params.height  = height.length() > 0 ? Integer.parseInt(height) : (FrameLayout.LayoutParams.MATCH_PARENT);
        String str_x = adParam.getValue("x");
        int x = str_x.length() > 0 ? Integer.parseInt(str_x) : -1;
        String str_y = adParam.getValue("y");
        int y = str_y.length() > 0 ? Integer.parseInt(str_y) : -1;
        params.setMargins(x, y, -1, -1);
        Log.i(TAG,"x="+x+"  y="+y+" with="+params.width+" height="+params.height);

        // If loadMsg never ran, there is no container and nothing is shown.
        if (msgContainer != null) {
            // Only one message is shown at a time.
            msgContainer.removeAllViews();
            msgContainer.addView(bannerView, params);
            nativeResponse.onExposured(bannerView);
            adParam.openSuccess();
            ADManager.getInstance().onADTJ(adParam,1,1);
            // The click listener is set again on every open, so clicks always go to the current
            // ADParam.
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "nativeM msg clicked");
                    nativeResponse.onClicked(bannerView, msgContainer.getPoint().x, msgContainer.getPoint().y);
                    adParam.onClicked();
                    ADManager.getInstance().onADTJ(adParam,2,1);
                }
            });
        }
    }


    @Override
    public void closeMsg(ADParam adParam) {
        // Removes the view only; the ADParam status and the map entries stay unchanged.
        msgContainer.removeAllViews();
    }

    @Override
    public void loadOfferWall(ADParam adParam) {

    }

    @Override
    public void openOfferWall(ADParam adParam) {

    }

    /**
     * Rounds to the nearest pixel; for example, 50 dp at a density of 2.75 gives 137.5 + 0.5,
     * which is 138.
     */
    private int dip2px(float dpValue) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
