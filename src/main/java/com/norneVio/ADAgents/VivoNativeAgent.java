/*
 * Connects the vivo native ad SDK to the shared ad framework as one agent that serves splash,
 * interstitial and banner placements. loadAdSource sets up the SDK once and stores the app id that
 * splash and banner later pass on. Each interstitial is a Dialog built per ad id: it is filled
 * when the SDK returns a native response and its icon loads, stored in mPlaqueDialogMap, shown by
 * openIntersitial, and removed when dismissed. Banners use one FrameLayout added to the activity
 * by loadBanner and one NativeBannerView created on the first openBanner. Results go back through
 * ADParam status calls and ADManager.onADTJ.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.Vivo.R;
import com.norneVio.VivoNativeAD.NativeBannerView;
import com.norneVio.VivoNativeAD.NativeFrameLayout;
import com.norneVio.VivoNativeAD.VivoNativeSplashActivity;
import com.norneVio.VivoUtils.PermissionUtil;
import com.norneVio.VivoUtils.VivoADAPI;
import com.norneVio.utils.NormalLoadPictrue;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class VivoNativeAgent extends BaseADAgent {
    public final static String TAG = "VivoNativeAgent"   ;
    public final static String AGENTNAME = "vivoNative";

    /**
     * Filled by loadAdSource and handed to the SDK, the splash activity and the banner view; it
     * stays empty if loadAdSource never ran.
     */
    String mAppid = "";

    private FrameLayout mBannerAdContainer = null;
    private NativeBannerView mBannerAdview;

    /**
     *  用来保存原生插屏的dialog，广告id和Dialog
     */
    private HashMap<Integer, Dialog> mPlaqueDialogMap = new HashMap<>();
    //当前正在展示的插屏广告参数，dialog关闭时清空
    private ADParam mShowingADParam;

    /**
     * Set by openBanner and checked by openNativeBanner, so a banner load finishing before any
     * open cannot be shown.
     */
    private boolean canOpenbanner;


    /**
     * Only the very first interstitial load is delayed; the flag is cleared before the delay
     * starts, so loads that arrive during those 5 seconds run at once.
     */
    private  boolean isFirstTime = true;

    public VivoNativeAgent() {
    }

    @Override
    public String getAgentName() {
        return AGENTNAME;
    }

    @Override
    public boolean init(Activity activity) {
        // The SDK itself is not started here; that waits for loadAdSource, which has the app id,
        // so init can report finished at once.
        super.init(activity);
        onInitFinish();
        return true;
    }


    @Override
    public void loadAdSource(ADSourceParam param) {
        mAppid = param.getAppId();
        // Permissions are checked and the SDK is set up only while it is not yet inited, so
        // repeated source loads reuse one SDK instance; any exception is printed and swallowed,
        // leaving the SDK uninited for the next call to retry.
        if (!VivoADAPI.getInstance().isInited()){
            try {
                PermissionUtil.checkAndRequestPermissions(mActivity);
                VivoADAPI.getInstance().init(mActivity, mAppid);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void loadSplash(ADParam splash) {
        // Nothing is fetched ahead of time: the splash is marked loaded at once and the real
        // request happens inside VivoNativeSplashActivity.
        splash.setStatusLoadSuccess();
    }

    @Override
    public void openSplash(ADParam splash) {
        // The splash activity gets the app id, the placement code and the ADParam itself as
        // extras, so it can request the ad and report the result on the same ADParam.
        Intent intent = new Intent(mActivity, VivoNativeSplashActivity.class);
        intent.putExtra("appid",mAppid);
        intent.putExtra("code",splash.getCode());
        intent.putExtra("adparam",splash);
        mActivity.startActivity(intent);
    }

    /**
     *  获取屏幕高度
     * @param context 上下文
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Width in pixels of the default display as currently rotated, taken from the same metrics as
     * getScreenHeight.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @Override
    public void loadIntersitial(final ADParam adParam) {
        Log.i(TAG, "loadIntersitial adParam:" + adParam.getId());
        if(isFirstTime){
            Log.d(TAG, "It's the first time to loadVivoNativeInterstitial, delay 5s");
            // The Handler binds to the looper of the calling thread, so the delayed load runs on
            // that thread.
            isFirstTime = false;
            //  首次延迟5秒加载vivo原生插屏
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    Log.d(TAG, "5s gone, loadVivoNativeInterstitial");
                    loadVivoNativeInterstitial(adParam);
                }
            }, 5000);
        }
        else{
            loadVivoNativeInterstitial(adParam);
        }
    }

    /**
     * Builds the whole dialog first, then asks the SDK for one native ad; the dialog is registered
     * in mPlaqueDialogMap only once the ad data and its icon have both arrived, so openIntersitial
     * finds nothing until then.
     */
    private  void loadVivoNativeInterstitial(final ADParam adParam){
        // 以屏幕短边计算插屏尺寸和关闭按钮缩放
        int screenWidth = getScreenWidth(mActivity);
        int screenHeight = getScreenHeight(mActivity);
        int dialogWidth;
        int minSide;
        // Portrait uses 9/10 of the width, landscape 8/10 of the height; the integer division runs
        // first, so a 1080 px width gives 108 * 9 = 972 and a 1080 px landscape height gives 108 *
        // 8 = 864.
        if (screenWidth < screenHeight) {
            dialogWidth = screenWidth / 10 * 9;
            minSide = screenWidth;
        } else {
            dialogWidth = screenHeight / 10 * 8;
            minSide = screenHeight;
        }

        // A 1080 px side gives 3.09, a 0.9 * 3.09 = 2.78 scale; a 300 px side still gives a
        // close icon of 0.9 * 0.86 = 0.77 its size.
        final float scale = minSide / 350f;

        final FrameLayout.LayoutParams layoutParams = //
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final NativeFrameLayout frameLayout = new NativeFrameLayout(mActivity);
        frameLayout.setLayoutParams(layoutParams);

        final RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.resource_common_dialog, null);
        final ImageView img_pic = rootLayout.findViewById(R.id.img_pic);
        final TextView tv_desc = rootLayout.findViewById(R.id.tv_desc);
        final TextView tv_title = rootLayout.findViewById(R.id.tv_title);

        ViewGroup.LayoutParams picParams = img_pic.getLayoutParams();
        // The picture is a square of 30% of dialogWidth, for example 291 px when dialogWidth is
        // 972.
        picParams.width = picParams.height = (int) (dialogWidth * 0.3);
        img_pic.setLayoutParams(picParams);

        frameLayout.addView(rootLayout);

        final Dialog dialog = new Dialog(mActivity, R.style.NativeExpressDialog);
        // Outside touches do not close it, so the close icon or closeIntersitial are the ways to
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each dialog closes the ad it was built for.
                Log.i(TAG, "onDismiss,adParam.getId()= " + adParam.getId());
                adParam.setStatusClosed();
                mPlaqueDialogMap.remove(adParam.getId());
                mShowingADParam = null;
            }
        });

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // 调整dialog背景大小
            dialogWindow.setBackgroundDrawableResource(R.drawable.native_border);
            dialogWindow.setContentView(frameLayout);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                // The window is a square of 80% of dialogWidth, for example 777 px for 972.
                lp.width = (int) (dialogWidth * 0.8);
                lp.height = (int) (dialogWidth * 0.8);
                lp.gravity = Gravity.CENTER;
            }
            dialogWindow.setAttributes(lp);
        }


        NativeAdParams adParams = new NativeAdParams.Builder(adParam.getCode()).build();
        NativeAdListener listener = new NativeAdListener() {

            @Override
            public void onADLoaded(List<NativeResponse> adDataList) {
                // Only the first response in the list is used; a null title or description becomes
                // an empty string.
                final NativeResponse adData = adDataList.get(0);
                Log.d(TAG, "desc=" + adData.getDesc());
                tv_desc.setText(adData.getDesc()!=null ? adData.getDesc() : "");
                Log.d(TAG, "tittle=" + adData.getTitle());
                tv_title.setText(adData.getTitle()!=null ? adData.getTitle() : "");

                // Load success is reported only from the icon callback, so a response whose icon
                // fails to load counts as a failed load.
                NormalLoadPictrue loadpic = new NormalLoadPictrue(mActivity);
                loadpic.getPicture(adData.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // The click handler is attached only after the icon arrives, so the ad
                        // cannot be clicked before it is complete.
                        img_pic.setImageBitmap(bitmap);

                        // 点击根布局时上报广告点击
                        rootLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Log.i(TAG, "原生插屏广告点击");
                                adParam.onClicked();
                                ADManager.getInstance().onADTJ(adParam, 2, 1);

                                /**
                                 * 向广告平台上报点击数据，附带实际点击位置
                                 */
                                if (frameLayout.getPoint() != null) {
                                    adData.onClicked(v, frameLayout.getPoint().x, frameLayout.getPoint().y);
                                } else {
                                    Log.e(TAG, "没有捕获到点击的位置");
                                }
                            }
                        });

                        //构造关闭按钮
                        final ImageView closeImg = new ImageView(mActivity);
                        // The close icon sits at the top right of the ad layout and closes the
                        // dialog, which in turn runs the dismiss listener.
                        RelativeLayout.LayoutParams  closeParams = //
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        closeImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        AssetManager assetManager = mActivity.getResources().getAssets();
                        Bitmap bmp = null;
                        try {
                            // If the asset is missing or cannot be decoded, bmp stays null and the
                            // close view is still added, but with no image.
                            InputStream is = assetManager.open("bnclose.png");
                            bmp = BitmapFactory.decodeStream(is);
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if(bmp != null){
                            Bitmap bmpout;
                            Matrix matrix  = new Matrix();
                            matrix.postScale((float) (0.9*scale),(float)  (0.9*scale));
                            // createBitmap with the matrix resizes the asset by 0.9 * scale in
                            // both directions, with filtering on.
                            bmpout  = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix, true);
                            closeImg.setImageBitmap(bmpout);
                        }

                        rootLayout.addView(closeImg,closeParams );

                        // A later successful load with the same ad id replaces the dialog stored
                        // for it.
                        mPlaqueDialogMap.put(adParam.getId(), dialog);
                        ADManager.getInstance().onADTJ(adParam, 0, 1);
                        adParam.setStatusLoadSuccess();
                        Log.i(TAG, "原生插屏加载成功");
                    }

                    @Override
                    public void onFail() {
                        Log.i(TAG, "NormalLoadPictrue onFail, setStatusLoadFail");
                        ADManager.getInstance().onADTJ(adParam, 0, 0);
                        adParam.setStatusLoadFail();
                    }
                });
            }

            @Override
            public void onNoAD(AdError error) {
                Log.d(TAG, "onNoAD: " + error.getErrorMsg());
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.setStatusLoadFail();
            }
        };

        // The listener callbacks above fill the already built views, so no view work is left to do
        // after loadAd returns.
        VivoNativeAd nativeAd = new VivoNativeAd(mActivity, adParams, listener);
        nativeAd.loadAd();
    }


    @Override
    public void openIntersitial(ADParam adParam) {
        Log.i(TAG, "openIntersitial adParam.getId:" + adParam.getId());
        // Dialogs are found by ad id; one that was never loaded, or was already dismissed and
        // removed, makes the open fail.
        Dialog dialog =  mPlaqueDialogMap.get(adParam.getId());
        if(dialog != null){
            // Kept while the dialog shows; its onDismiss clears it.
            mShowingADParam = adParam;
            // The dialog stays in the map while showing, so closeIntersitial can still reach it by
            // id.
            dialog.show();
            ADManager.getInstance().onADTJ(adParam, 1, 1);
            adParam.openSuccess();
        }
        else{
            adParam.openFail();
            ADManager.getInstance().onADTJ(adParam, 0, 0);
        }
    }

    @Override
    public void closeIntersitial(ADParam adParam) {
        Dialog dialog =  mPlaqueDialogMap.get(adParam.getId());
        if(dialog != null){
            dialog.dismiss();
            // The dismiss listener also marks the dialog's ad closed and removes it.
            adParam.setStatusClosed();
            mPlaqueDialogMap.remove(adParam.getId());
        }
    }

    @Override
    public void loadBanner(ADParam adParam) {
        // The container is created once and reused for all later banners; it is added on top of
        // the activity content with wrap-content size.
        if (mBannerAdContainer == null) {
            mBannerAdContainer = new FrameLayout(mActivity);
            mActivity.addContentView(mBannerAdContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // As with splash, no ad is fetched here; the real load runs in openBanner.
        adParam.setStatusLoadSuccess();
    }

    @Override
    public void openBanner(final ADParam adParam) {
        canOpenbanner = true;
        // The view is built only once, from the first ADParam's code and container; later opens
        // reuse it with that code and only pass their own ADParam to the new listener.
        if (mBannerAdview == null) {
            mBannerAdview = new NativeBannerView(mActivity, mAppid, adParam.getCode(), adParam, mBannerAdContainer);
        }
         // Each open starts a fresh load and attaches a listener bound to this call's ADParam, so
         // its callbacks report on this ad.
         mBannerAdview.loadInProcess(new NativeBannerView.BannerADListener() {

            @Override
            public void onADLoaded(NativeBannerView bannerview) {
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                // If the ad was closed while loading, the load is still counted but the banner is
                // not shown.
                if(adParam.getStatus() == ADParam.ADItemStaus_Closed) {
                    return;
                }
                openNativeBanner(adParam);
            }

            @Override
            public void onADError(NativeBannerView bannerview, int errorCode, String errorMsg) {
                Log.i(TAG, String.format("NativeBanner onADError, error code: %d, error msg: %s", errorCode, errorMsg));
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.openFail();
            }

            @Override
            public void onADPresent(NativeBannerView bannerview) {
                ADManager.getInstance().onADTJ(adParam, 1, 1);
                adParam.openSuccess();
            }

            @Override
            public void onADClosed(NativeBannerView bannerview) {
                adParam.setStatusClosed();
            }

            @Override
            public void onADClicked(NativeBannerView bannerview) {
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }
        });
    }

    private void openNativeBanner(ADParam adParam)
    {
        // Fails the open when the container was never made by loadBanner, the view does not exist,
        // or no open has been asked for.
        if (mBannerAdContainer == null || mBannerAdview == null || !canOpenbanner) {
            adParam.openFail();
            ADManager.getInstance().onADTJ(adParam, 0, 0);
            return;
        }

        setBannerLayoutParam(adParam);

        // Clearing the container first means the banner view is the only child; the view is added
        // only when it has no parent, so it is never attached twice.
        mBannerAdContainer.removeAllViews();
        if (mBannerAdview.getParent() == null) {
            mBannerAdContainer.addView(mBannerAdview);
        }
        mBannerAdview.showAD();
    }

    private void setBannerLayoutParam(ADParam adParam)
    {
        // The container's own layout params are changed in place and set back, so its position
        // follows the "x" and "y" values of the ADParam being opened.
        FrameLayout.LayoutParams bannerlayoutparams = (FrameLayout.LayoutParams) mBannerAdContainer.getLayoutParams();
        String sx = adParam.getValue("x");
        // An empty "x" or "y" value leaves -1, which doubles as the margin and as the marker for a
        // centred or bottom position. For example x = 100 with y empty gives a left margin of 100
        // and gravity BOTTOM; y = 50 with x empty centres it horizontally with a top margin of 50.
        int x = -1, y = -1;
        if(sx.length() > 0) {
            x = Integer.parseInt(sx);
        }
        String sy = adParam.getValue("y");
        if(sy.length() > 0) {
            y = Integer.parseInt(sy);
        }
        bannerlayoutparams.setMargins(x, y, -1, -1);
        if (x == -1) {
            bannerlayoutparams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        // With neither x nor y given, the banner sits at the bottom centre.
        if (y == -1) {
            bannerlayoutparams.gravity = x == -1 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM;
        }
        Log.d(TAG, " x==" + x + "  y==" + y);
        mBannerAdContainer.setLayoutParams(bannerlayoutparams);
    }

    @Override
    public void closeBanner(ADParam adParam) {
        // The banner view and container are kept, so a later openBanner reuses them.
        mBannerAdview.cancleAD();
        mBannerAdview.destroyDrawingCache();
        mBannerAdContainer.removeAllViews();
    }

    /**
     * Video and offer wall are not served by this agent; these calls do nothing and leave the
     * ADParam status as it was.
     */
    @Override
    public void loadVideo(ADParam video) {

    }

    @Override
    public void openVideo(ADParam adParam) {

    }

    @Override
    public void closeVideo(ADParam video) {

    }

    @Override
    public void loadOfferWall(ADParam offerwall) {

    }

    @Override
    public void openOfferWall(ADParam offerwall) {

    }

    @Override
    public void onDestroy(Activity act) {
        super.onDestroy(act);
    }
}
