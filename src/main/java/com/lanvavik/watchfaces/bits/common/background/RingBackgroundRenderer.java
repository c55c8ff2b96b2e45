/*
 * Draws a circular ring behind a complication, optionally as a progress indicator, and picks its
 * colours by watch mode. applyLayoutProperties sizes the ring from the complication diameter and
 * display width, and sets up the shared paints and bounding rectangle. drawBackground then reads
 * that state, so layout must be applied before the first draw, or the ring has zero radius at the
 * origin. Interactive mode takes colours from the style's highlight and background colours,
 * ambient mode uses a fixed grey, and any other mode draws only a dashed white outline.
 */
package com.lanvavik.watchfaces.bits.common.background;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleAboriginal;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleDefault;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleOptical;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleType;

public class RingBackgroundRenderer extends ComplicationBackgroundRenderer {

    private static final int DEFAULT_BACKGROUND_COLOR_INTERACTIVE = 0xff000000;

    private static final int DEFAULT_RING_COLOR_INTERACTIVE = Color.argb(128, 255, 255, 255);
    private static final int DEFAULT_RING_PROGRESS_COLOR_INTERACTIVE = Color.argb(255, 255, 255, 255);

    private static final int DEFAULT_RING_COLOR_AMBIENT = Color.argb(255, 128, 128, 128);

    private static final int DEFAULT_RING_COLOR_LOWBIT = Color.argb(255, 255, 255, 255);

    /**
     * Gap in degrees left between the filled arc and the track, and at the wrap point once
     * progress exceeds one full turn.
     */
    private static final float PROGRESS_RING_MARGIN_ANGLE = 2.f;
    /**
     * Canvas angles start at 3 o'clock and run clockwise, so -90 puts the start of progress at 12
     * o'clock.
     */
    private static final float PROGRESS_START_ANGLE = -90.f;

    protected Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mRingProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dashed outline paint, used only in modes other than interactive and ambient; its dash
     * pattern is set in applyLayoutProperties.
     */
    protected Paint mRingLowBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BitsStyle mBitsStyle = null;

    private PointF mRingCenterPoint = new PointF();
    private float mRingRadius = 0;
    private RectF mRingRect = new RectF();

    /**
     * When true, the unfilled track in styled interactive mode is drawn at alpha 128 so the filled
     * progress arc stands out.
     */
    private boolean mSupportsProgress = false;

    public RingBackgroundRenderer(BitsStyle bitsStyle) {
        super();

        mBitsStyle = bitsStyle;

        // Only paint styles and the low-bit colour are set here; stroke widths and the dash effect
        // depend on layout and are set in applyLayoutProperties.
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingProgressPaint.setStyle(Paint.Style.STROKE);

        mRingLowBitPaint.setStyle(Paint.Style.STROKE);
        mRingLowBitPaint.setColor(DEFAULT_RING_COLOR_LOWBIT);

        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    public void setSupportsProgress(boolean supportsProgress) {
        mSupportsProgress = supportsProgress;
    }

    @Override
    public void applyLayoutProperties(PointF centerPoint, float diameterOfEntireComplication, float displayWidth) {
        // Stroke is 0.625% of display width, so a 320 px wide display gives 2 px.
        float strokeWidth = 0.00625f * displayWidth;

        // Radius is pulled in by one stroke width from the complication edge: diameter 100 with a
        // 2 px stroke gives radius 48.
        mRingRadius = 0.5f * diameterOfEntireComplication - strokeWidth;
        // The caller's PointF object is kept, not copied.
        mRingCenterPoint = centerPoint;

        mRingPaint.setStrokeWidth(strokeWidth);
        mRingProgressPaint.setStrokeWidth(strokeWidth);
        mRingLowBitPaint.setStrokeWidth(strokeWidth);

        float dashLength = calculateLowBitDashLength(diameterOfEntireComplication);
        mRingLowBitPaint.setPathEffect(new DashPathEffect(new float[] {dashLength, dashLength}, 0));

        // Bounding square used by drawArc for the progress arcs; it is computed only here, so it
        // changes only when layout is applied again.
        mRingRect.set(mRingCenterPoint.x - mRingRadius, mRingCenterPoint.y - mRingRadius, mRingCenterPoint.x + mRingRadius, mRingCenterPoint.y + mRingRadius);
    }

    /**
     * Algebraically the result is half of circumference/numDash, where numDash is how many roughly
     * 4 px dash-and-gap pairs fit around a circle of the full complication diameter. Each equal
     * dash and gap pair therefore fills an exact share of that circumference. For diameter 100:
     * circumference about 314.16, 78 pairs, pair length about 4.028, result about 2.014.
     */
    private float calculateLowBitDashLength(float diameterOfEntireComplication) {
        double circumference = Math.PI * diameterOfEntireComplication;
        int numDash = (int) (circumference / 4.0);
        double dashLength = circumference / numDash;
        double dashDelta = (dashLength -4.0 ) /  2.0;
        return (float) (2.0 + dashDelta);
    }

    /**
     * Scales only the alpha channel by the factor and truncates: alpha 128 times 0.5 gives 64, and
     * the RGB channels are untouched.
     */
    private static int modifyAlpha(int color, float alpha) {
        return Color.argb((int)(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void drawBackground(Canvas canvas, float progress, WatchMode watchMode) {

        int ringColor = DEFAULT_RING_COLOR_INTERACTIVE;
        int ringProgressColor = DEFAULT_RING_PROGRESS_COLOR_INTERACTIVE;
        int backgroundColor = DEFAULT_BACKGROUND_COLOR_INTERACTIVE;

        // The track colour is the style's highlight colour with its alpha replaced, and the
        // progress colour is the highlight unchanged; with no style or an unmatched style type,
        // the white defaults stay.
        if (watchMode == WatchMode.INTERACTIVE) {
            if (mBitsStyle != null) {
                int alphaValue = 255;
                if (mSupportsProgress) {
                    alphaValue = 128;
                }

                if (mBitsStyle.getStyleType() == BitsStyleType.DEFAULT) {
                    BitsStyleDefault defaultStyle = (BitsStyleDefault) mBitsStyle;

                    ringColor = Color.argb(alphaValue, Color.red(defaultStyle.getHighlightColor()), Color.green(defaultStyle.getHighlightColor()), Color.blue(defaultStyle.getHighlightColor()));
                    ringProgressColor = defaultStyle.getHighlightColor();
                    backgroundColor = defaultStyle.getBackgroundColor();
                } else if (mBitsStyle.getStyleType() == BitsStyleType.OPTICAL) {
                    BitsStyleOptical opticalStyle = (BitsStyleOptical) mBitsStyle;

                    ringColor = Color.argb(alphaValue, Color.red(opticalStyle.getComplicationHighlightColor()), Color.green(opticalStyle.getComplicationHighlightColor()), Color.blue(opticalStyle.getComplicationHighlightColor()));
                    ringProgressColor = opticalStyle.getComplicationHighlightColor();
                    backgroundColor = opticalStyle.getBackgroundColor();
                } else if (mBitsStyle.getStyleType() == BitsStyleType.ABORIGINAL) {
                    BitsStyleAboriginal aboriginalStyle = (BitsStyleAboriginal) mBitsStyle;

                    ringColor = Color.argb(alphaValue, Color.red(aboriginalStyle.getComplicationHighlightColor()), Color.green(aboriginalStyle.getComplicationHighlightColor()), Color.blue(aboriginalStyle.getComplicationHighlightColor()));
                    ringProgressColor = aboriginalStyle.getComplicationHighlightColor();
                    backgroundColor = aboriginalStyle.getBackgroundColor();
                }
            }

            // Both ring colours are faded by the renderer's alpha from the parent class; the
            // background colour is not faded.
            ringColor = modifyAlpha(ringColor, getAlpha());
            ringProgressColor = modifyAlpha(ringProgressColor, getAlpha());
        } else if (watchMode == WatchMode.AMBIENT) {
            ringColor = DEFAULT_RING_COLOR_AMBIENT;
            ringProgressColor = DEFAULT_RING_COLOR_AMBIENT;

            ringColor = modifyAlpha(ringColor, getAlpha());
            ringProgressColor = modifyAlpha(ringProgressColor, getAlpha());
        } else {
            canvas.drawCircle(mRingCenterPoint.x, mRingCenterPoint.y, mRingRadius, mRingLowBitPaint);
            return;
        }

        mRingPaint.setColor(ringColor);
        mBackgroundPaint.setColor(backgroundColor);
        mRingProgressPaint.setColor(ringProgressColor);

        // Negative progress is treated as empty; values above 1 are kept and handled below.
        if (progress < 0.f) {
            progress = 0.f;
        }

        // Filling the circle with the background colour hides content behind the ring.
        if (isMaskingContent()) {
            canvas.drawCircle(mRingCenterPoint.x, mRingCenterPoint.y, mRingRadius, mBackgroundPaint);
        }

        // Exactly 0 and exactly 1 each draw a whole circle, in the track or progress colour, with
        // no gaps.
        if (progress == 0.f) {
            canvas.drawCircle(mRingCenterPoint.x, mRingCenterPoint.y, mRingRadius, mRingPaint);
        }  else if (progress == 1.f) {
            canvas.drawCircle(mRingCenterPoint.x, mRingCenterPoint.y, mRingRadius, mRingProgressPaint);
        }  else if (progress > 1.f) {
            float sweepAngle = progress * 360.f;
            canvas.drawArc(mRingRect, PROGRESS_START_ANGLE + sweepAngle + PROGRESS_RING_MARGIN_ANGLE, 360 - PROGRESS_RING_MARGIN_ANGLE, false, mRingProgressPaint);
        } else {
            float sweepAngle = progress * 360.f;
            canvas.drawArc(mRingRect, PROGRESS_START_ANGLE, sweepAngle, false, mRingProgressPaint);
            canvas.drawArc(mRingRect, PROGRESS_START_ANGLE + sweepAngle + PROGRESS_RING_MARGIN_ANGLE, 360 - sweepAngle - PROGRESS_RING_MARGIN_ANGLE * 2.f, false, mRingPaint);
        }
    }
}
