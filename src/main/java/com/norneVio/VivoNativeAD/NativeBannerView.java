/*
 * Sizes a host container from ad parameters, inflates one of three banner layouts chosen by aspect
 * ratio, and runs a load, show and refresh cycle with the native ad client. loadInProcess stores
 * the listener and requests an ad. The AdListener callback keeps the first response, fetches its
 * icon, then reports onADLoaded. showAD fills the texts, reports the exposure and schedules run()
 * to request another ad after 30 seconds, until cancleAD removes that pending request.
 */
package com.norneVio.VivoNativeAD;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.utils.NormalLoadPictrue;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.util.List;

public class NativeBannerView extends RelativeLayout implements Runnable{
	private NativeResponse mAdData;
	private VivoNativeAd mAdClient;
	ViewHolder holder = new ViewHolder();
	BannerADListener mListener = null;
	Handler mHandler = new Handler();
	private int mRawX;
	private int mRawY;
	private Context mContext;
	private Activity mActivity;
	private View convertView;
	
	public NativeBannerView(final Activity context,String appId,String unitId,ADParam adParam,final FrameLayout container) {
		super(context);
		mContext = context;
		mActivity = context;
		
		ViewGroup.LayoutParams param =  container.getLayoutParams();
		// An empty value yields FILL_PARENT, which the width check below replaces with the display
		// width; a non-numeric value makes Integer.parseInt throw.
		param.width = (adParam.getValue("width").length()>0)?Integer.parseInt(adParam.getValue("width")):LayoutParams.FILL_PARENT;
		param.height = (adParam.getValue("height").length()>0)?Integer.parseInt(adParam.getValue("height")):LayoutParams.FILL_PARENT;
		
		WindowManager wm = context.getWindowManager();
		if(param.width == LayoutParams.FILL_PARENT){
			param.width = wm.getDefaultDisplay().getWidth();
		}
		
		// A default height becomes 45dp in landscape and 50dp in portrait; any other orientation
		// leaves it at FILL_PARENT (-1).
		if(param.height == LayoutParams.FILL_PARENT){
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				param.height = dip2px(45);  
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				param.height = param.width/7;
				param.height = dip2px(50);
			}
		}
		Log.d("VivoNativeAgent", "with="+param.width+"  height="+param.height);

		
		int layID;
		// Example: width 1080 and height 150 (50dp at density 3) give a ratio of 7.2, so the
		// traditional layout is used; 300x300 gives 1.0, so the square one is used. A height left
		// at -1 gives a negative ratio and falls through to the vertical layout.
		if((((float)param.width)/param.height) >=1.3){		
			layID = context.getResources().getIdentifier("native_banner_tradition", "layout", context.getPackageName());
		}else if((((float)param.width)/param.height) <1.3 && (((float)param.width)/param.height) >=0.67){
			layID = context.getResources().getIdentifier("native_banner_square", "layout", context.getPackageName());
		}else{
			layID = context.getResources().getIdentifier("native_banner_vertical", "layout", context.getPackageName());
		}
		
		convertView = context.getLayoutInflater().inflate(layID, null);
		convertView.setLayoutParams(param);
		this.addView(convertView);
		// Stays hidden until showAD has ad data to display.
		this.setVisibility(View.INVISIBLE);
		
		holder.app_name = convertView.findViewById(context.getResources().getIdentifier("label_app_name", "id", context.getPackageName()));
		holder.desc = convertView.findViewById(context.getResources().getIdentifier("app_tv_desc", "id", context.getPackageName()));
		holder.btnAction = convertView.findViewById(context.getResources().getIdentifier("btn_action", "id", context.getPackageName()));
		holder.icon = convertView.findViewById(context.getResources().getIdentifier("resource_icon", "id", context.getPackageName()));
		holder.close = convertView.findViewById(context.getResources().getIdentifier("close", "id", context.getPackageName()));
		// Closing empties the whole host container, then cancleAD reports the close and stops the
		// scheduled reload.
		holder.close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				container.removeAllViews();
				cancleAD();
				destroyDrawingCache();
			}
		});
		
		// Clicks before any ad has loaded are ignored; otherwise the last touch-release
		// coordinates are passed to the SDK with the click.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAdData == null) {
					return;
				}
				if (mListener != null) {
					mListener.onADClicked(NativeBannerView.this);
				}
				mAdData.onClicked(view, mRawX, mRawY);
			}
		});

		if (mAdClient == null) {
			NativeAdParams.Builder builder = new NativeAdParams.Builder(unitId);
			mAdClient = new VivoNativeAd(mActivity, builder.build(), new AdListener());
		}			
		Log.d("VivoNativeAgent", "init BannerView");
	}
	
	public void loadInProcess(BannerADListener listener) {
		mListener = listener;
		loadAD();
	}

	private void loadAD() {
		if (mAdClient != null) {
			mAdClient.loadAd();
		}
	}
	
	public void showAD() {
		if (mAdData == null) {
			this.setVisibility(View.INVISIBLE);
			return;
		} else {
			this.setVisibility(View.VISIBLE);
		}
		
		if (mAdData.getDesc() != null) {
			holder.desc.setText(mAdData.getDesc());
		}
		if ( mAdData.getTitle() != null ) {
			holder.app_name.setText(mAdData.getTitle());
		}

		// Type 1 gets a browse label; type 2 gets install when the app status is 0 and open
		// otherwise. Any other type keeps the layout's label.
		if(mAdData.getAdType() == 1) {
			holder.btnAction.setText("浏览");
		} else if(mAdData.getAdType() == 2) {
			if(mAdData.getAPPStatus() == 0) {
				holder.btnAction.setText("安装");
			} else {
				holder.btnAction.setText("打开");
			}
		}

		if ( mListener != null ) {
			mListener.onADPresent(this);
		}

		//报备广告数据展示
		mAdData.onExposured(convertView);
		// Posts this Runnable so run() requests a fresh ad after 30,000 ms.
		mHandler.postDelayed(this, 30000);
	}

	public void cancleAD() {
		if ( mListener != null ) {
			mListener.onADClosed(NativeBannerView.this);
		}
		mHandler.removeCallbacks(this);
	}

	/**
	 * Reports load, error, display, click and close events back to the caller that passed it to
	 * loadInProcess.
	 */
	public interface BannerADListener {
		void onADLoaded(NativeBannerView adView);
		void onADError(NativeBannerView adView, int error, String msg);
		void onADPresent(NativeBannerView adView);
		void onADClicked(NativeBannerView adView);
		void onADClosed(NativeBannerView adView);
	}

	class AdListener implements NativeAdListener {
		@Override
		public void onADLoaded(List<NativeResponse> list) {
			// Only the first response is used; an empty list would throw here.
			mAdData = list.get(0);
			// onADLoaded reaches the listener only after the icon bitmap is set, so the banner is
			// complete when it is announced.
			new NormalLoadPictrue().getPicture(mAdData.getIconUrl(), new NormalLoadPictrue.PicLoadListener(){

				@Override
				public void onLoaded(Bitmap bitmap) {
					holder.icon.setImageBitmap(bitmap);
					if ( mListener != null ) {
						mListener.onADLoaded(NativeBannerView.this);
					}
				}

				@Override
				public void onFail() {
					// Both failure paths report error code 0, with the detail carried in the
					// message.
					NativeBannerView.this.setVisibility(INVISIBLE);
					if ( mListener != null ) {
						mListener.onADError(NativeBannerView.this, 0, "请求icon超时");
					}
				}
	    	});
		}
		@Override
		public void onNoAD(AdError error) {
			Log.d("VivoNativeAgent", "onFailed: " + error.getErrorMsg());
			if ( mListener != null ) {
				mListener.onADError(NativeBannerView.this, 0, error.getErrorMsg());
			}
		}
	}
	
	/**
	 * Records the raw screen position of each touch release for the click handler, then dispatches
	 * normally so child views still receive the event.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			mRawX = (int) ev.getRawX();
			mRawY = (int) ev.getRawY();
		}
		return super.dispatchTouchEvent(ev);
	}

	public static class ViewHolder {
		public TextView app_name;
		public TextView desc;
		public TextView btnAction;
		public ImageView icon;
		public ImageView close;
	}
	
	@Override
	public void run() {
		loadAD();		
	}
	
	/**
	 * Rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 + 0.5, truncated to 138.
	 */
	private int dip2px( float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
