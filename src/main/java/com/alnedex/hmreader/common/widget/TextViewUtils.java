/*
 * Measures a TextView's current text as one unwrapped run with the view's own paint. It can also
 * shrink or grow the view's layout width to that measure, capped at a maximum.
 */
package com.alnedex.hmreader.common.widget;

import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView工具类
 */

public class TextViewUtils {

    /**
     * 计算TextView文字的宽度
     */
    public static float measureTextWidth(TextView textView) {
        float textWidth = 0f;
        // A null view, a null paint or any exception thrown while measuring gives 0.
        if (textView != null) {
            try {
                TextPaint paint = textView.getPaint();
                if (paint != null) {
                    String text = textView.getText().toString();
                    float textLength = paint.measureText(text);
                    textWidth = textLength;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return textWidth;
    }

    /**
     * 调整TextView宽度
     */
    public static void fitTextWidth(TextView textView, float maxWidth) {
        if (textView != null) {
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            float textWidth = measureTextWidth(textView);
            if (textWidth > maxWidth) {
                textWidth = maxWidth;
            }
            // The cast truncates: 150.9 px gives a width of 150, and a 250 px text with maxWidth
            // 200 gives 200.
            layoutParams.width = (int) textWidth;
            textView.setLayoutParams(layoutParams);
        }
    }

}
