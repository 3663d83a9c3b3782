/*
 * Shows one native ad from the ad SDK inside a dialog. The constructor reads the screen size to
 * get a content width and a scale factor, and creates the touch-recording frame and the ad client.
 * loadInProcess stores the listener and starts the load. AdListener takes the first response and
 * builds a type 1 or type 2 layout into the frame; the image download callbacks then set mIsReady
 * and report onADLoaded or onADError. showAD puts the frame into a new dialog sized by ad type and
 * reports exposure, and it reads mAdData, so it belongs after the load callback.
 */
package com.norneVio.VivoNativeAD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.norneVio.Vivo.R;
import com.norneVio.VivoUtils.AutoAdjustSizeTextView;
import com.norneVio.VivoUtils.RoundImageView;
import com.norneVio.utils.NormalLoadPictrue;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 *   封装的一个dialog view，展示在dialog上面，用一个linerlayout实现
 */
public class NativeDialogView {
    private static final String TAG = "VivoNativeAgent";

    private RoundImageView icon;

    private TextView title;

    private AutoAdjustSizeTextView description;

    /**
     * Created anew by each showAD call and null before the first one; cancleAD and the image
     * failure callbacks close it.
     */
    private Dialog mDialog;
    /**
     * Content width in pixels, fixed in the constructor: 9/10 of the width in portrait, 8/10 of
     * the height in landscape. Both layouts derive their sizes from it.
     */
    private int width = 0;
    /**
     * Pixels per unit of a 350-unit design along the shorter screen side; with scaleY it only
     * scales the close button image.
     */
    private float scaleX = 0;
    private float scaleY = 0;
    private ViewGroup rootLayout;
    private ImageView mCloseImgView;
    private LinearLayout titleContanier;
    private RelativeLayout rootContanier2;
    private LinearLayout rootContanier;
    private ImageView mWebImgView;
    private Context mContext;
    private Activity mActivity;
    /**
     * Set to true only by the image load callbacks and never reset here, so a second load keeps it
     * true.
     */
    private boolean mIsReady = false;

    /**
     * Set by loadInProcess; every callback checks it for null, so loading without a listener is
     * allowed.
     */
    private DialogADListener mListener = null;
    /**
     * First ad of the load result; null until AdListener.onADLoaded runs.
     */
    private NativeResponse mAdData;
    private VivoNativeAd mAdClient;
    private AQuery aQuery;
    /**
     * One frame holds whichever layout was built; its last recorded touch-up point is passed with
     * each click report.
     */
    private NativeFrameLayout frame;

    /**
     * Calls come from the ad client, the picture loader and the click handlers; onADPresent fires
     * at the start of showAD, before the dialog exists.
     */
    public interface DialogADListener {
        // 成功拉取广告时的回调
        void onADLoaded(NativeDialogView dialog);

        // 这将在广告展示时调用
        void onADPresent(NativeDialogView dialog);

        // 广告被关闭时的回调
        void onADClosed(NativeDialogView dialog);

        // 广告被点击时的回调
        void onADClicked(NativeDialogView dialog);

        // 广告请求出现错误时的回调
        void onADError(NativeDialogView dialog, int status, String message);
    }

    /**
     * Builds only sizes, the frame and the client; nothing is loaded until loadInProcess.
     */
    public NativeDialogView(final Activity activity, String mediaId, String placementId) {
        aQuery = new AQuery(activity);
        mContext = activity;
        mActivity = activity;
        int screenWidth = getScreenWidth(mContext);
        int screenHeight = getScreenHeight(mContext);
        // In portrait the content takes 9/10 of the width; in landscape it takes 8/10 of the
        // height. Integer division happens first, so 1080 gives 108 * 9 = 972; 1080 / 350 gives
        // a scale of 3.09.
        if (screenWidth < screenHeight) {
            width = screenWidth / 10 * 9;
            scaleX = screenWidth / 350f;
        } else {
            width = screenHeight / 10 * 8;
            scaleX = screenHeight / 350f;
        }
        scaleY = scaleX;
        // 布局参数
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frame = new NativeFrameLayout(mContext);
        frame.setLayoutParams(params);
        if (mAdClient == null) {
            // The ad request is built from the placement id alone.
            final NativeAdParams.Builder builder = new NativeAdParams.Builder(placementId);
            mAdClient = new VivoNativeAd(mActivity,builder.build(), new AdListener());
        }
    }

    /**
     * 加载
     */
        public void loadInProcess(DialogADListener listener) {
            // The listener is stored before loading so AdListener can report through it; a second
            // call replaces it.
            mListener = listener;
            if (mAdClient != null) {
                mAdClient.loadAd();
            }
    }

    /**
     * 显示对话框
     */
    public void showAD() {
        // Reported before the dialog is created or shown.
        if (mListener != null)
            mListener.onADPresent(NativeDialogView.this);
        // Touches outside the dialog do not close it, which leaves the close button for that.
        mDialog = new Dialog(mContext, R.style.NativeExpressDialog);
        mDialog.setCanceledOnTouchOutside(false);
        // 设置窗口大小宽高
        Window win = mDialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawableResource(R.drawable.native_border);
            WindowManager.LayoutParams lp = win.getAttributes();
            // 先找到这个Window，获得它的LayoutParams,在这里可以进行各项属性的配置
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The window wraps its content and sits in the middle of the screen.
                lp.gravity = Gravity.CENTER;
            }
            win.setAttributes(lp);
            // The frame still sits in the dialog of an earlier showAD; it moves to the new one.
            if (frame.getParent() != null) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            // Width 972 gives type 1 a 972-pixel-wide content, and type 2 a square of 777 by 777.
            // For any other type no content view is set.
            if (mAdData != null && mAdData.getAdType() == 1) {
                // 广告样式1的宽是写死的，只有高是由内容绘制的
                FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                win.setContentView(frame, contentParams);
            } else if (mAdData != null && mAdData.getAdType() == 2) {
                // 广告样式2的高宽都是写死的
                FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams((int) (width * 0.8), (int) (width * 0.8));
                win.setContentView(frame, contentParams);
            }
        }
        mDialog.show();
        // Exposure is reported on the frame that holds either layout. mAdData must be non-null by
        // this point.
        mAdData.onExposured(frame);
    }

    /**
     * Closes the dialog from showAD, then tells the listener; both close buttons call it.
     */
    public void cancleAD() {
        mDialog.dismiss();
        mDialog.cancel();
        if (mListener != null) {
            mListener.onADClosed(NativeDialogView.this);
        }
    }

    /**
     * True once the layout's needed images have loaded, as decided in the download callbacks.
     */
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * For type 1, true when there is no icon to wait for or the icon has loaded; the main picture
     * callback reads it to choose success or error.
     */
    private boolean isIconLoaded = false;

    /**
     * Recomputes width and scale from the current screen size with the same rule as the
     * constructor.
     */
    protected void onCreate(Bundle savedInstanceState) {
        int screenWidth = getScreenWidth(mContext);
        int screenHeight = getScreenHeight(mContext);
        if (screenWidth < screenHeight) {
            width = screenWidth / 10 * 9;
            scaleX = screenWidth / 350f;
        } else {
            width = screenHeight / 10 * 8;
            scaleX = screenHeight / 350f;
        }
        scaleY = scaleX;
    }

    /**
     * Uses the system display density and rounds, so 8 dp at density 2.75 gives 22 pixels.
     */
    public static int dpToPx(final float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }

    /**
     * Pixel size of the default display at its current rotation, so the height and width swap when
     * the device turns.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Builds the type 1 picture area: a full-width image, downloaded asynchronously, with the ad
     * mark over its bottom-left corner. The picture callback sizes the image and, for this layout,
     * makes the final ready or error report.
     */
    private void createRootLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new FrameLayout(mContext);
        rootLayout.setLayoutParams(params);
        // 添加图片内容
        mWebImgView = new ImageView(mContext);
        ViewGroup.LayoutParams listParms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWebImgView.setLayoutParams(listParms);
        // FIT_XY stretches the image, but the height set from the picture's ratio keeps its shape.
        mWebImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(mWebImgView);
        // An image URL of 4 characters or fewer is treated as absent: the empty ImageView is
        // removed and an error is reported.
        if (mAdData.getImgUrl() != null && mAdData.getImgUrl().length() > 4) {
            new NormalLoadPictrue().getPicture(mAdData.getImgUrl(), new NormalLoadPictrue.PicLoadListener() {
                @Override
                public void onLoaded(Bitmap picture) {
                    float ratio = (float) picture.getHeight() / (float) picture.getWidth();
                    mWebImgView.setImageBitmap(picture);
                    ViewGroup.LayoutParams layoutParams = mWebImgView.getLayoutParams();
                    layoutParams.width=width;
                    // A 600 by 300 picture gives ratio 0.5, so at width 972 the view is 972 by
                    // 486.
                    layoutParams.height= (int) (width * ratio);
                    mWebImgView.setLayoutParams(layoutParams);
                    // Success is reported only if the icon has loaded, or there is none; the icon
                    // is asked for first, so it has answered by now. If it failed, this path
                    // reports a 404 error even though the main picture loaded.
                    if (isIconLoaded) {
                        //图片和icon都加载完
                        mIsReady = true;
                        if (mListener != null)
                            mListener.onADLoaded(NativeDialogView.this);
                    }else{
                        if (mListener != null)
                            mListener.onADError(NativeDialogView.this,404, "Picture download failed");
                    }
                }

                @Override
                public void onFail() {
                    if (mListener != null)
                        mListener.onADError(NativeDialogView.this,404, "Picture download failed");
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    // Drops any pending exposure retry, since the ad will not be shown.
                    handler.removeCallbacks(exposureRetry);
                }
            });
        } else {
            rootLayout.removeView(mWebImgView);
            // A type 1 ad without its picture cannot be shown.
            if (mListener != null)
                mListener.onADError(NativeDialogView.this,404, "No picture");
        }
        // 添加广告标识
        ImageView logo = new ImageView(mContext);
        // The drawable is looked up by name at run time; an unknown name gives id 0 and no image.
        logo.setImageResource(mContext.getResources().getIdentifier("guanggao_logo", "drawable", mContext.getPackageName()));
        // A 25 by 13 dp mark at the bottom-left of the picture.
        FrameLayout.LayoutParams logoParms = new FrameLayout.LayoutParams(dpToPx(25), dpToPx(13));
        logoParms.gravity = Gravity.BOTTOM | Gravity.LEFT;
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        logo.setLayoutParams(logoParms);
        rootLayout.addView(logo);
    }

    /**
     * Inflates the type 2 layout into the frame, fills in title and description, and downloads the
     * icon into the square picture view; the ad is ready once that image arrives. It also adds the
     * click handling and a close button at 90% scale in the top-right corner.
     */
    private void addTypeTwoView() {
        Log.d(TAG, "NativeDialogView addView");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        rootContanier2 = (RelativeLayout) inflater.inflate(R.layout.resource_common_dialog, null);
        frame.addView(rootContanier2);
        final ImageView picView = rootContanier2.findViewById(R.id.img_pic);
        final TextView descView = rootContanier2.findViewById(R.id.tv_desc);
        final TextView titleView = rootContanier2.findViewById(R.id.tv_title);
        ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
        // The picture view is a square of 0.3 of the width, so 972 gives 291 by 291.
        layoutParams.width = (int) (width * 0.3);
        layoutParams.height = (int) (width * 0.3);
        picView.setLayoutParams(layoutParams);

        Log.d(TAG, "tittle=" + mAdData.getDesc());
        // A null description or title is shown as empty text rather than skipped.
        String desc = "";
        if (mAdData.getDesc() != null) {
            desc = mAdData.getDesc();
        }
        descView.setText(desc);

        Log.d(TAG, "tittle=" + mAdData.getTitle());
        String title = "";
        if (mAdData.getTitle() != null) {
            title = mAdData.getTitle();
        }
        titleView.setText(title);

        // The icon URL goes to the loader unchecked, and here this single image decides readiness.
        new NormalLoadPictrue().getPicture(mAdData.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap picture) {
                picView.setImageBitmap(picture);
                mIsReady = true;
                if (mListener != null)
                    mListener.onADLoaded(NativeDialogView.this);
            }

            @Override
            public void onFail() {
                if (mListener != null)
                    mListener.onADError(NativeDialogView.this,404, "Picture download failed");
                if (mDialog != null) {
                    mDialog.cancel();
                }
                handler.removeCallbacks(exposureRetry);
            }
        });

        // 点击事件
        rootContanier2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onADClicked(NativeDialogView.this);
                if (frame.getPoint() != null)
                    mAdData.onClicked(v, frame.getPoint().x, frame.getPoint().y);
                else
                    Log.e(TAG, "没有捕获到点击的位置");
            }
        });

        // 关闭按钮
        mCloseImgView = new ImageView(mContext);
        final RelativeLayout.LayoutParams clsParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clsParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clsParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleAD();
            }
        });

        // The close image is read from the assets on each build; if the read fails, bmp stays null
        // and the button has no image but still closes the ad.
        AssetManager assetManager = mContext.getResources().getAssets();
        Bitmap bmp = null;
        try {
            // 加载资源
            InputStream ims = assetManager.open("bnclose.png");
            bmp = BitmapFactory.decodeStream(ims);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bmp != null) {
            Matrix matrix = new Matrix();
            // 按屏幕尺寸缩放 && 缩小到 90%
            matrix.postScale((float) (scaleX * 0.9), (float) (scaleY * 0.9));

            // A new bitmap scaled by the matrix, with filtering on.
            Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            mCloseImgView.setImageBitmap(resizeBmp);
        }
        rootContanier2.addView(mCloseImgView, clsParms);
    }

    /**
     * Builds the type 1 layout as a vertical stack in the frame: a title bar with icon and title,
     * the description, then the picture with the ad mark. The close button sits over the frame's
     * top-right corner. The icon and picture downloads run asynchronously and report back through
     * isIconLoaded and the picture callback.
     */
    private void addTypeOneView() {

        // rootContanier: 根布局，方向vertical,各个子内容上下排列
        rootContanier = new LinearLayout(mContext);
        rootContanier.setOrientation(LinearLayout.VERTICAL);
        rootContanier.setGravity(Gravity.CENTER);
        frame.addView(rootContanier);

        // titleContanier 标题栏
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 9 * 2);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleContanier = new LinearLayout(mContext);
        titleContanier.setLayoutParams(titleParams);
        titleContanier.setOrientation(LinearLayout.HORIZONTAL);
        titleContanier.setGravity(Gravity.CENTER_VERTICAL);
        titleContanier.setPadding(dpToPx(8), 0, dpToPx(8), 0);

        // icon
        icon = new RoundImageView(mContext);
        // The icon is a square of one fifth of the width, 194 pixels at width 972.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(width / 5, width / 5);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconParams);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Log.d(TAG, "type1,icon url=" + mAdData.getIconUrl());
        // An icon URL of 3 characters or fewer means no icon is requested, and none is waited for.
        isIconLoaded = mAdData.getIconUrl() == null || mAdData.getIconUrl().length() <= 3;
        if (mAdData.getIconUrl() != null && mAdData.getIconUrl().length() > 3) {
            new NormalLoadPictrue().getPicture(mAdData.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
                @Override
                public void onLoaded(Bitmap picture) {
                    icon.setImageBitmap(picture);
                    // The icon is added to the title bar only once its image has arrived, so a
                    // failed icon leaves no empty space.
                    titleContanier.addView(icon);
                    isIconLoaded = true;
                }

                @Override
                public void onFail() {
                    isIconLoaded = false;
                }
            });
        }
        // title
        title = new TextView(mContext);
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, width / 9 * 2);
        titleTextParams.gravity = Gravity.CENTER_VERTICAL;
        title.setLayoutParams(titleTextParams);
        title.setPadding(dpToPx(8), 0, 0, 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The size is in pixels, 4 more than the TextView default.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() + 4);
        title.setTextColor(Color.BLACK);
        title.setSingleLine();

        Log.d(TAG, "type1,tittle=" + mAdData.getTitle());
        // A title of fewer than 2 characters leaves the whole title bar out, and with it the icon.
        if (mAdData.getTitle() != null && mAdData.getTitle().length() > 1) {

            aQuery.id(title).text(mAdData.getTitle());
            titleContanier.addView(title);
            rootContanier.addView(titleContanier);
        }

        // description
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(width, width / 9);
        descParams.gravity = Gravity.CENTER;
        descParams.setMargins(0, 0, 0, dpToPx(8));
        description = new AutoAdjustSizeTextView(mContext);
        description.setLayoutParams(descParams);
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setTypeface(Typeface.SANS_SERIF);
        description.setSingleLine();
        description.setTextColor(Color.BLACK);
        description.setPadding(dpToPx(8), 0, dpToPx(8), 0);

        Log.d(TAG, "type1,desc=" + mAdData.getDesc());
        // A description of fewer than 2 characters is left out.
        if (mAdData.getDesc() != null && mAdData.getDesc().length() > 1) {
            aQuery.id(description).text(mAdData.getDesc());
            rootContanier.addView(description);
        }
        // 构造大图片和广告商标识
        createRootLayout();
        rootContanier.addView(rootLayout);
        // A click anywhere in the stack counts as an ad click; the report works the same as in the
        // type 2 layout.
        aQuery.id(rootContanier).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onADClicked(NativeDialogView.this);
                if (frame.getPoint() != null)
                    mAdData.onClicked(v, frame.getPoint().x, frame.getPoint().y);
                else
                    Log.e(TAG, "没有捕获到点击的位置");
            }
        });
        mCloseImgView = new ImageView(mContext);  //关闭按钮
        final FrameLayout.LayoutParams clsParms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Added to the frame, not the stack, so it overlaps the top-right corner of the content.
        clsParms.gravity = Gravity.TOP | Gravity.RIGHT;
        mCloseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleAD();
            }
        });

        AssetManager assetManager = mContext.getResources().getAssets();
        Bitmap bmp = null;
        try {
            // 加载资源
            InputStream ims = assetManager.open("bnclose.png");
            bmp = BitmapFactory.decodeStream(ims);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bmp != null) {
            Matrix matrix = new Matrix();
            // 按屏幕尺寸缩放
            matrix.postScale(scaleX, scaleY);
            Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            mCloseImgView.setImageBitmap(resizeBmp);
        }
        frame.addView(mCloseImgView, clsParms);

    }


    /**
     * Receives the load result from the ad client and builds the layout that matches the ad type.
     */
    class AdListener implements NativeAdListener {

        @Override
        public void onADLoaded(List<NativeResponse> list) {
            // Only the first ad of the result is used.
            mAdData = list.get(0);
            // The type decides both the layout built here and the content size chosen in showAD;
            // other types build no layout.
            if (mAdData != null && mAdData.getAdType() == 1) {
                // 样式 1
                Log.d(TAG, "plaque type=1");
                NativeDialogView.this.addTypeOneView();
            } else if (mAdData != null && mAdData.getAdType() == 2) {
                // 样式 2
                Log.d(TAG, "plaque type=2");
                NativeDialogView.this.addTypeTwoView();
            }
        }


        @Override
        public void onNoAD(AdError error) {
            // Load failures reach the listener as status 0 with the SDK's message.
            Log.d(TAG, "onFailed: " + error.getErrorMsg());
            if (mListener != null)
                mListener.onADError(NativeDialogView.this, 0, error.getErrorMsg());
        }
    }



    /**
     * Reports exposure once the frame is on screen; until then it posts exposureRetry every 100
     * ms.
     */
    private void exposure() {
        // 视图可见则曝光，否则稍后重试
        if (frame.isShown()) {
            mAdData.onExposured(frame);
            Log.i(TAG, "hashCode1=" + mAdData.hashCode());
        } else {
            Log.i(TAG, "View1 不可见");
            handler.postDelayed(exposureRetry, 100);
        }
    }

    /**
     * Calls exposure again while the frame exists; the image failure callbacks remove it from the
     * handler.
     */
    private Runnable exposureRetry = new Runnable() {
        @Override
        public void run() {
            if (frame != null) {
                exposure();
            }
        }
    };
    /**
     * Created with the Looper of the thread that builds this object, which is where the retries
     * run.
     */
    private Handler handler = new Handler();
}
