/*
 * Image view that fetches its bitmap through NormalLoadPictrue. setImageURL queues the download;
 * back on the main thread, a success sets the bitmap and then calls success, while a failure calls
 * failed and leaves the current image in place.
 */
package com.norneVio.VivoUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norneVio.utils.NormalLoadPictrue;

/**
 * ImageView that shows a picture downloaded from a url, then calls back.
 */
public class NativeImageView extends ImageView {

    public NativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url, final SetImgCallBack callBack) {
        // Each call starts its own download; because the downloads run in order, the later call's
        // picture is set last.
        new NormalLoadPictrue(getContext()).getPicture(url, new NormalLoadPictrue.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                setImageBitmap(bitmap);
                callBack.success();
            }

            @Override
            public void onFail() {
                callBack.failed();
            }
        });
    }

    public interface SetImgCallBack {
        void success();

        void failed();
    }
}
