/*
 * Shows a splash ad before the main activity. The activity reads an app id, an ad code and an
 * ADParam from its intent, starts the SDK, asks for any missing phone-state or storage permission
 * on Android M and later, and then loads the ad. A 6-second timer and the ad callbacks all lead to
 * toNextActivity, which reports the result on the ADParam, cancels the timer and hands over to
 * SplashManager. canJump links the ad click to onResume, so the activity moves on when the user
 * comes back after a click.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.SplashManager;
import com.norneVio.VivoUtils.VivoADAPI;
import com.libVigame.VigameLoader;
import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VivoSplashActivity extends Activity implements SplashAdListener {
    private static final String TAG = "VivoSplashActivity";
    private VivoSplashAd vivoSplashAd;
    // 判断是否跳转到了主页面
    public boolean canJump = false;
    /**
     * This is the 6-second fallback. It is cancelled by toNextActivity, by a click and by a denied
     * permission.
     */
    private Timer timer;
    private String mPosId = "";
    private String mAppid;
    /**
     * The ADParam may be null. Each direct use checks for null, but the onADTJ calls receive it as
     * it is.
     */
    private ADParam mADParam = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppid = this.getIntent().getStringExtra("appid");
        mPosId = this.getIntent().getStringExtra("code");
        mADParam = (ADParam)this.getIntent().getSerializableExtra("adparam");
        // 初始化定时器
        timer = new Timer();
        // 6秒后跳转到下一个页面
        timer.schedule(new TimerTask() {
            // The timer thread hands the move on to the UI thread, where the ad callbacks run.
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        toNextActivity(false);
                    }
                });
            }
        }, 6000);
        // Without an app id the activity moves on at once.
        if (mAppid != null) {
            // The SDK is started only if it has not already been started.
            if(!VivoADAPI.getInstance().isInited())
                VivoADAPI.getInstance().init(this, mAppid);
        }else{
            // The return skips the ad request entirely.
            toNextActivity(false);
            return;
        }
        // An empty code skips the ad.
        if ((mPosId == null || mPosId.length() <= 0)) {
            toNextActivity(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            fetchSplashAD(this, mPosId, this);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Only the missing permissions are collected; if both are already granted, the ad is
        // fetched directly.
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, mPosId, this);
        } else {
            // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // This request code is matched again in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * An empty array returns true; for example, results of [0, -1] return false, because
     * PERMISSION_DENIED is -1.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial, or a different request code, sends the user to the app's settings page and
        // finishes the activity without entering the main activity; the timer is stopped so it
        // does not enter it later.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, mPosId, this);
        } else {
            timer.cancel();
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            this.finish();
        }
    }

    private void fetchSplashAD(final Activity activity, final String posId, final SplashAdListener listener) {
        // The ad objects are built and loaded on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SplashAdParams.Builder builder = new SplashAdParams.Builder(posId);
                // The 3000 ms fetch timeout is shorter than the 6-second fallback timer.
                builder.setFetchTimeout(3000);
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // loadLabel reads a label given as a resource or as plain text.
                    builder.setAppTitle(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                    builder.setAppDesc(packageInfo.versionName);
                    if (!VigameLoader.isScreenPortrait()) {
                        builder.setSplashOrientation(2); // 横屏
                    } else {
                        builder.setSplashOrientation(1); // 竖屏
                    }

                    // This sleep blocks the UI thread for 150 ms before the ad is created.
                    Thread.sleep(150);
                    vivoSplashAd = new VivoSplashAd(activity, listener, builder.build());
                    vivoSplashAd.loadAd();

                } catch (PackageManager.NameNotFoundException exception) {
                    // If the package lookup fails, no ad is loaded and the timer moves on after 6
                    // seconds.
                    exception.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开屏广告成功展示时调用
     */
    @Override
    public void onADPresent() {
        // A shown splash reports both the load and the show, then marks the open as successful.
        ADManager.getInstance().onADTJ(mADParam,0,1);
        ADManager.getInstance().onADTJ(mADParam,1,1);
        if(mADParam!=null)
            mADParam.openSuccess();
    }


    /**
     * 开屏广告点击时调用
     */
    @Override
    public void onADClicked() {
        // Stopping the timer keeps the activity from moving on while the user is away at the ad's
        // target; canJump lets onResume move on when the user returns.
        timer.cancel();
        ADManager.getInstance().onADTJ(mADParam,2,1);
        if(mADParam!=null)
            mADParam.onClicked();
        canJump = true;
    }

    /**
     * 开屏广告消失时调用
     */
    @Override
    public void onADDismissed() {
        // Without an earlier click, dismissal moves on here; after a click, onResume does it.
        if (!canJump) {
            toNextActivity(true);
        }

        canJump = true;
    }


    /**
     * 当开屏广告请求失败、加载失败时会回调该方法
     *
     * @param adError 错误码+错误信息
     */
    @Override
    public void onNoAD(AdError adError) {
        Log.d(TAG, "onNoAD:"+adError.getErrorMsg());
        ADManager.getInstance().onADTJ(mADParam,0,0);
        // The ad is closed before moving on.
        if (vivoSplashAd != null) {
            vivoSplashAd.close();
        }
        toNextActivity(true);
    }

    /**
     * Reports openFail or openSuccess according to failed, cancels the timer, marks the ADParam as
     * closed and lets SplashManager enter the main activity.
     */
    private void toNextActivity(boolean failed) {
        if(mADParam!=null) {
            if(failed)
                mADParam.openFail();
            else
                mADParam.openSuccess();
        }
        timer.cancel();
        if(mADParam!=null)
            mADParam.setStatusClosed();
        SplashManager.getInstance().onEnterMainActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // canJump is true after a click or a dismissal, so returning to this activity moves on.
        if (canJump) {
            toNextActivity(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so these keys do not leave the splash screen.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true ;
        }
        return super.onKeyDown(keyCode,event);
    }
}
