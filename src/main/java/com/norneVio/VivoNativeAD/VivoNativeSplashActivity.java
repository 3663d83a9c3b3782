/*
 * Shows a full-screen native ad as a splash screen, then hands control to SplashManager's
 * main-screen entry. onCreate reads the ad code, app id and ADParam from the intent. It then
 * initializes the vivo SDK if needed, shows the app name, version and icon, starts the ad load and
 * starts a five-second countdown. AdListener fills the ad views once the ad's icon image arrives,
 * and reports each result to ADParam and ADManager. closeAD is the shared exit, reached from the
 * skip button, the timer, load failures and onResume, with the jumpActivity flag linking the
 * click, timer and resume paths.
 */
package com.norneVio.VivoNativeAD;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.SplashManager;
import com.norneVio.Vivo.R;
import com.norneVio.VivoUtils.VivoADAPI;
import com.norneVio.utils.NormalLoadPictrue;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.util.List;

public class VivoNativeSplashActivity extends Activity {
    private VivoNativeAd mNativeAd;
    private ViewGroup splash_container;
    /**
     * First entry of the loaded ad list; the click listener and the image callback both read it
     * after loading.
     */
    private NativeResponse mAdData;
    private AdListener mAdListener;

    private TextView app_title;
    private TextView app_desc;
    private ImageView app_icon;
    private TextView skipView;
    private String splashId = "";
    private String appTitle = "";
    private String appDesc = "";
    private CountDownTimer countDownTimer;
    /**
     * Screen coordinates of the latest ACTION_UP, stored by dispatchTouchEvent and passed to the
     * SDK when the ad is clicked.
     */
    private int mRawX;
    private int mRawY;
    private ADParam mADParam = null;
    /**
     * Set by an ad click or by timer expiry; onResume then closes the splash, and onFinish skips
     * its failing close once a click has set it.
     */
    private boolean  jumpActivity=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_splash);
        splash_container = findViewById(R.id.splash_container);
        app_title = findViewById(R.id.app_title);
        app_desc = findViewById(R.id.app_desc);
        app_icon = findViewById(R.id.app_icon);
        skipView = findViewById(R.id.skip_view);

        // All three extras may be missing; only a missing or empty code ends the splash early.
        String appid=getIntent().getStringExtra("appid");
        splashId = getIntent().getStringExtra("code");
        mADParam= (ADParam)getIntent().getSerializableExtra("adparam");

        // Without an ad code there is nothing to load, so the next screen opens at once, with no
        // SDK init, no timer and no failure report.
        if(splashId==null || splashId.length()<=0)
        {
            toNextActivity();
            return;
        }

        // VivoADAPI also ignores ids shorter than two characters, so a short id leaves the SDK
        // uninitialized.
        if(appid!=null && !VivoADAPI.getInstance().isInited()) {
            VivoADAPI.getInstance().init(this, appid);
        }

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAD(false);
            }
        });

        initSdk();
        showAd(this);

        // The countdown lasts 5000 ms and ticks every 100 ms; it keeps running after the ad shows.
        createTimer(5 * 1000);
        countDownTimer.start();
    }


    private void createTimer(long duration) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label rounds up to whole seconds, e.g. 4300 ms left gives 4300 / 1000 + 1 =
                // 5, so "5s" shows until under 4000 ms remain.
                skipView.setText("跳过" + ((millisUntilFinished / 1000) + 1) + "s");
            }

            @Override
            public void onFinish() {

                // Without a click, expiry closes with isAutoClose true, so openFail is reported;
                // the flag is then set so a later onResume also closes.
                if(!jumpActivity)
                {
                    closeAD(true);
                }
                jumpActivity=true;
            }
        };
    }


    /**
     * 关闭广告
     *
     * @param isAutoClose 为true时通知展示失败
     */
    private void closeAD(boolean isAutoClose) {
        // Every exit path runs through here: stop the timer, report failure if asked, finish, then
        // open the next screen. A callback that arrives after the splash closed does nothing.
        if (isFinishing()) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only timer expiry and an empty ad list pass true; the skip button, image failure and
        // onNoAD pass false.
        if (isAutoClose) {
            if (mADParam != null)
                mADParam.openFail();
        }
        finish();
        toNextActivity();
    }


    private void initSdk() {

        try {
            PackageManager pm = getPackageManager();

            PackageInfo packageinfo = pm.getPackageInfo(getPackageName(), 0);

            // Title and description only fall back to the app label and versionName while they are
            // still empty. loadLabel reads a label given as a resource or as plain text.
            if (TextUtils.isEmpty(appTitle)) {
                appTitle = packageinfo.applicationInfo.loadLabel(pm).toString();
            }
            if (TextUtils.isEmpty(appDesc)) {
                appDesc = packageinfo.versionName;
            }
            app_title.setText(appTitle);
            app_desc.setText(appDesc);

            Drawable icon = packageinfo.applicationInfo.loadIcon(pm);
            app_icon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading is asynchronous; results arrive in AdListener, while the countdown started
     * afterwards in onCreate bounds the wait.
     */
    public void showAd(Activity context) {

        mAdListener = new AdListener();
        NativeAdParams adParams = new NativeAdParams.Builder(splashId).build();
        mNativeAd = new VivoNativeAd(this, adParams, mAdListener);
        mNativeAd.loadAd();
    }

    class AdListener implements NativeAdListener {

        @Override
        public void onADLoaded(List<NativeResponse> list) {

            //广告数据加载成功，回调该方法，详细广告字段含义看API文档
            //加载广告成功，获取广告相关信息，展示广告
            if (list != null && list.size() > 0) {
                // Only the first response is shown; any others in the list are ignored.
                mAdData = list.get(0);

                ADManager.getInstance().onADTJ(mADParam,0,1);
                final ImageView img_pic = splash_container.findViewById(R.id.img_pic);
                final TextView tv_desc = splash_container.findViewById(R.id.tv_desc);
                final TextView tv_title = splash_container.findViewById(R.id.tv_title);

                // Exposure, openSuccess and the second ADManager report wait until the icon bitmap
                // has loaded; if it fails, the splash closes without reporting openFail.
                new NormalLoadPictrue(VivoNativeSplashActivity.this).getPicture(mAdData.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bm) {
                        img_pic.setImageBitmap(bm);

                        tv_desc.setText(mAdData.getDesc() != null ? mAdData.getDesc() : "");
                        tv_title.setText(mAdData.getTitle() != null ? mAdData.getTitle() : "");

                        // Exposure is reported only after the texts are set, so it covers the
                        // filled container.
                        mAdData.onExposured(splash_container);
                        if(mADParam!=null)
                            mADParam.openSuccess();
                        ADManager.getInstance().onADTJ(mADParam,1,1);

                    }

                    @Override
                    public void onFail() {
                        closeAD(false);
                    }
                });

                // A tap anywhere in the container counts as an ad click, using the coordinates
                // stored by dispatchTouchEvent.
                splash_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdData.onClicked(v, mRawX, mRawY);
                        if(mADParam!=null)
                            mADParam.onClicked();
                        ADManager.getInstance().onADTJ(mADParam,2,1);
                        // The splash stays open while the ad's target is shown; returning triggers
                        // onResume, which closes it, and the flag also keeps onFinish from
                        // reporting a failure.
                        jumpActivity=true;
                    }
                });

            } else {
                // A null or empty list counts as a failed load; closeAD(true) reports openFail.
                ADManager.getInstance().onADTJ(mADParam,0,0);
                closeAD(true);
            }


        }

        @Override
        public void onNoAD(AdError adError) {
            Log.d("VivoNativeAgent", "VIVONativeAgent-loadSplash-onFailed: " + adError.getErrorMsg());
            // openFail is reported here once, so closeAD does not report it again.
            if(mADParam!=null)
                mADParam.openFail();
            ADManager.getInstance().onADTJ(mADParam,0,0);
            closeAD(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed so keys cannot leave the splash; every other key
        // takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are stored before the event is dispatched, so they are already set when the
        // click that this ACTION_UP produces reaches the listener.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mRawX = (int) ev.getRawX();
            mRawY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached when returning from a clicked ad, whose open was already reported as a success,
        // or after the timer already expired.
        if(jumpActivity)
            closeAD(false);
    }


    private void toNextActivity() {

        SplashManager.getInstance().onEnterMainActivity(this);
    }
}
