/*
 * A FrameLayout that records the screen coordinates of the last finger-up it dispatches and passes
 * every touch event on unchanged; the dialog reads the point to report clicks.
 */
package com.norneVio.VivoNativeAD;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 记录抬起时的点击位置
 */

public class NativeFrameLayout extends FrameLayout {

    /**
     * Null until the first touch-up, then replaced on each one.
     */
    private Point point;
    private int mRawX;
    private int mRawY;

    public NativeFrameLayout(@NonNull Context context) {
        super(context);
    }

    public NativeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NativeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the finger-up is recorded, so the point is where the last tap ended.
        if (ev.getAction() == MotionEvent.ACTION_UP){
            // 获得相对屏幕的坐标，即以屏幕左上角为原点
            mRawX = (int)ev.getRawX();
            mRawY = (int)ev.getRawY();
            point = new Point();
            point.set(mRawX,mRawY);
        }
        return super.dispatchTouchEvent(ev);    //一定要调用super
    }

    /**
     * Returns null if no touch-up has reached this layout yet.
     */
    public Point getPoint() {
        return point;
    }
}
