/*
 * Base for per-complication backgrounds: it holds a masking flag and an alpha that subclasses
 * read, while subclasses supply the layout and the drawing.
 */
package com.lanvavik.watchfaces.bits.common.background;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.lanvavik.clockwise.common.WatchMode;

public abstract class ComplicationBackgroundRenderer  {
    private boolean mIsMaskingContent;
    private float mAlpha = 1;

    public ComplicationBackgroundRenderer() {

    }

    public void setMaskingContent(boolean isMaskingContent) {
        mIsMaskingContent = isMaskingContent;
    }

    public boolean isMaskingContent() {
        return mIsMaskingContent;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        // Alpha is clamped to 0..1, so getAlphaColorComponent stays within 0..255; for example,
        // 0.5 gives 127.
        if(alpha < 0) {
            alpha = 0;
        } else if(alpha > 1) {
            alpha = 1;
        }

        mAlpha = alpha;
    }

    public int getAlphaColorComponent() {
        return (int)(mAlpha * 255);
    }

    /**
     * Subclasses receive the complication's center, its full diameter and the display width here
     * before drawing.
     */
    public abstract void applyLayoutProperties(PointF centerPoint, float diameterOfEntireComplication, float displayWidth);

    /**
     * Draw the background
     * @param canvas The canvas to draw on.
     */
    public abstract void drawBackground(Canvas canvas, float percent, WatchMode watchMode);
}
