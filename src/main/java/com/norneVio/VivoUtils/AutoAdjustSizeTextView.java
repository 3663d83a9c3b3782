/*
 * TextView that shrinks its text size, one pixel at a time, until the text fits its padded box,
 * wrapping onto more lines when the height allows. The starting size is the view's own size, or 50
 * px when that is 15 px or less, and 15 px is the floor. refitText runs whenever the text changes
 * and whenever the width or height changes, and it is skipped while either dimension is zero.
 */
package com.norneVio.VivoUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAdjustSizeTextView extends TextView {

    private static float DEFAULT_MIN_TEXT_SIZE = 15;
    private static float DEFAULT_MAX_TEXT_SIZE = 50;

    private TextPaint testPaint;
    private float maxTextSize;
    private float minTextSize;

    public AutoAdjustSizeTextView(Context context) {
        super(context);
        initialise();
    }

    public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        testPaint = new TextPaint();
        testPaint.set(this.getPaint());
        maxTextSize = this.getTextSize();
        if(maxTextSize <= DEFAULT_MIN_TEXT_SIZE){
            maxTextSize = DEFAULT_MAX_TEXT_SIZE;
        }
        minTextSize = DEFAULT_MIN_TEXT_SIZE;
    }

    /**
     * 控制字体行数
     */
    private void refitText(String text, int textViewWidth, int textViewHeight) {
        if (textViewWidth <= 0 || textViewHeight <= 0)
            return;
        int availableHeight = textViewHeight - this.getPaddingBottom() - this.getPaddingTop();//获取高度
        int availableWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();//获取宽度
        int targetWidth = availableWidth;
        float trySize = maxTextSize;
        float lineSpacingMultiplier = 1.0f;
        float lineSpacingAdd = 0.0f;

        int oldLine = 1;//上一次的行数
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            lineSpacingMultiplier = this.getLineSpacingMultiplier();//获取行间距（乘数），默认为1
            lineSpacingAdd = this.getLineSpacingExtra();//获取行间距（附加数），默认为0
        }
        testPaint.setTextSize(trySize);
        int newLine = 1;
        while (trySize > minTextSize) {
            //判断text内容的宽度是否填满目标宽度，如果有则跳出循环
            int textWidth = (int) testPaint.measureText(text);//测量字体宽度
            int textHeight = round(testPaint.getFontMetricsInt(null) * lineSpacingMultiplier + lineSpacingAdd);//计算字体高度，四舍五入
            if (textWidth < targetWidth)//判断字体宽度是否小于显示宽度，如果小于则跳出循
                break;
            // The line count is the number of whole line heights that fit in the padded height at
            // the current size.
            newLine = availableHeight / textHeight;//计算字体行数
            // When more lines fit than before, the same size is measured again against the wider
            // multi-line target before any shrinking.
            if (newLine > oldLine) {//判断字体行数是否大于上次行数，如果大于则重新计算目标宽度
                oldLine = newLine;
                targetWidth = availableWidth * oldLine;
                continue;
            }
            trySize--;
            // Reaching the 15 px floor ends the loop at the floor, even if the text still does not
            // fit.
            if(trySize <= minTextSize){
                trySize = minTextSize;
                break;
            }
            testPaint.setTextSize(trySize);
        }
        if (newLine >= 2) {//判断字体行数是否至少两行，如果是则支持多行
            this.setSingleLine(false);
            this.setMaxLines(newLine);
        }
        // The size is set in raw pixels to match the pixel sizes measured by testPaint.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), this.getWidth(), this.getHeight());
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e("TagSizeChange","new("+w+","+h+") old("+oldw+oldh+")");
        if (w != oldw || h != oldh) {
            refitText(this.getText().toString(), w, h);
        }
    }

    /**
     * Rounds half up by scaling by 2^24, adding half a unit (2^23) and shifting back, e.g. 2.5
     * gives 3 and 2.4 gives 2.
     */
    public static int round(float floatNumber) {

        return (int) (((long) (floatNumber * (1 << 24)) + (1L << 23)) >> 24);
    }
}
