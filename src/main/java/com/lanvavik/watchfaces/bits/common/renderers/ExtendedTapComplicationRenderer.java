/*
 * Adds a two-step tap interaction on top of the progress renderer. A first tap builds off-screen
 * bitmaps holding a call-to-action and animates them in; a second tap, made while they are more
 * than a quarter shown, runs the subclass action. handleExtendedTap prepares the drawables,
 * bitmaps and clip path under mBitmapWriteLock and starts an animator from 0 to 1, whose update
 * listener writes mCurrentNormalizedProgress and mCurrentRadius. draw reads those values every
 * frame and composites the tap-state bitmap over the complication. applyLayoutProperties plays a
 * 1-to-0 animator for non-XXL layouts, and onExtendedTapEnded recycles and nulls the bitmaps under
 * the same lock so draw stops painting them.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.view.animation.Interpolator;

import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.util.TrigUtil;
import com.wnafee.vector.compat.VectorDrawable;

/**
 * Subclasses supply performExtendedTapAction and may override drawExtendedTapCallToAction, drawing
 * through the protected helpers, which place content relative to the canvas center.
 */
public abstract class ExtendedTapComplicationRenderer extends ProgressComplicationRenderer {

    public static final int COLOR_BACKGROUND_OPEN_ON_DEVICE = 0xFFFFFFFF;
    public static final int COLOR_BACKGROUND_OPEN_ON_PHONE = 0xFF2196F3;

    protected Paint mOpenOnDeviceActionTextPaint;
    protected Paint mOpenOnPhoneActionTextPaint;

    /**
     * Spec values are in a 320-pixel reference frame and go through getScreenValue; Y offsets are
     * measured from the canvas center, and negative values lie above it.
     */
    private static final float OPEN_ON_DEVICE_TEXT_CENTER_OFFSET_Y = 58.0f;
    private static final float OPEN_ON_DEVICE_TEXT_SIZE = 18f;
    private static final float OPEN_ON_DEVICE_ICON_TEXT_MARGIN = 5f;
    private static final float OPEN_ON_DEVICE_ICON_CENTER_OFFSET_Y = -20.0f;
    private static final float OPEN_ON_DEVICE_ICON_SIZE = 24f;

    private static final float OPEN_ON_PHONE_TEXT_CENTER_OFFSET_Y = 26.0f;
    private static final float OPEN_ON_PHONE_TEXT_SIZE = 24f;
    private static final float OPEN_ON_PHONE_ICON_CENTER_OFFSET_X = 0.0f;
    private static final float OPEN_ON_PHONE_ICON_CENTER_OFFSET_Y = -33.0f;
    private static final float OPEN_ON_PHONE_ICON_SIZE = 48f;

    private VectorDrawable mOpenOnDeviceDrawable;
    private int mOpenOnDeviceDrawableSize;
    private VectorDrawable mOpenOnPhoneDrawable;
    private int mOpenOnPhoneDrawableSize;
    private Bitmap mIconBitmap;

    private static final long ANIMATION_IN_DURATION_MS = 500;
    private static final long ANIMATION_OUT_DURATION_MS = 300;

    private ValueAnimator mExtendedTapAnimator;
    /**
     * Radius used only by the reverse branch of draw; the forward branch derives its own radius
     * from the tap point.
     */
    private float mCurrentRadius;
    /**
     * Animated value that gates drawing (above 0.01) and decides whether a tap triggers the action
     * (above 0.25).
     */
    private float mCurrentNormalizedProgress;

    private ExtendedTapAnimationInterpolator mInterpolator;
    private Paint mAnimationCircleFillPaint;
    private Paint mTapStateContentBitmapPaint;
    private Paint mTapStateBitmapPaint;
    private Paint mXXLClearPaint; //Clears everything outside the complication circle

    private float mDisplaySurfaceSize;
    /**
     * Selects which compositing branch draw uses; set just before each animator starts.
     */
    private boolean mIsAnimatingForward;

    /**
     * Inverse-filled circle, so filling it with the CLEAR paint erases everything outside the
     * complication's circle.
     */
    private Path mXXLClipPath;
    private float mDiameterWhenTapped;
    /**
     * Kept in the same coordinate space as mPosition, because draw subtracts the bitmap's top-left
     * from it.
     */
    private PointF mLastTapPoint;

    /**
     * The tap-state bitmap receives the composited frame, while the content bitmap keeps the
     * call-to-action drawn once per tap; each canvas is rebound to its bitmap in
     * handleExtendedTap.
     */
    private Bitmap mTapStateBitmap;
    private Bitmap mTapStateContentBitmap;
    private Canvas mTapStateBitmapCanvas;
    private Canvas mTapStateContentBitmapCanvas;

    /**
     * Guards creation, drawing and recycling of the tap bitmaps, which the animator, tap handling
     * and drawing paths all touch.
     */
    private final Object mBitmapWriteLock = new Object();

    @Override
    public void applyLayoutProperties(float diameterPixels, float displaySurfaceSize, int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize) {
        super.applyLayoutProperties(diameterPixels, displaySurfaceSize, layoutComplicationCount, complicationLayoutSize);

        mDisplaySurfaceSize = displaySurfaceSize;

        // Any layout other than XXL collapses the tap state by animating progress back from 1 to
        // 0.
        if (complicationLayoutSize != ComplicationLayoutSize.XXL) {
            if (mExtendedTapAnimator != null && mExtendedTapAnimator.isRunning()) {
                mExtendedTapAnimator.cancel();
            }

            // Captured before the animator starts, so the shrink scales from the radius at that
            // moment; with no earlier tap this is 0 and nothing visible shrinks.
            final float initialRadius = mCurrentRadius;
            mExtendedTapAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            mExtendedTapAnimator.setDuration(ANIMATION_OUT_DURATION_MS);
            mIsAnimatingForward = false;
            mExtendedTapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentNormalizedProgress = (Float) animation.getAnimatedValue();
                    mCurrentRadius = initialRadius * mCurrentNormalizedProgress;
                }
            });

            mExtendedTapAnimator.start();
        }

        // Must follow the mDisplaySurfaceSize update, because getScreenValue reads it.
        mOpenOnDeviceActionTextPaint.setTextSize(getScreenValue(OPEN_ON_DEVICE_TEXT_SIZE));

        mOpenOnPhoneActionTextPaint.setTextSize(getScreenValue(OPEN_ON_PHONE_TEXT_SIZE));
    }

    /**
     * Frees the tap-state bitmaps and the cached icon; draw then skips the overlay because it
     * checks for a null mTapStateBitmap.
     */
    public void onExtendedTapEnded() {
        synchronized (mBitmapWriteLock) {
            if (mTapStateBitmap != null && !mTapStateBitmap.isRecycled()) {
                mTapStateBitmap.recycle();
                // Both bitmaps are created together in handleExtendedTap, so the one check covers
                // the content bitmap too.
                mTapStateContentBitmap.recycle();

                mTapStateBitmap = null;
                mTapStateContentBitmap = null;
            }

            // Clearing this forces drawExtendedTapIcon to decode the icon again on the next tap.
            if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
                mIconBitmap.recycle();
                mIconBitmap = null;
            }
        }
    }

    public ExtendedTapComplicationRenderer(BitsComplicationSettingsModel settingsModel, BitsRendererPlatform platform) {
        super(settingsModel, platform);

        mExtendedTapAnimator = null;
        mInterpolator = new ExtendedTapAnimationInterpolator();
        mCurrentRadius = 0;
        mCurrentNormalizedProgress = 0;
        // Equal to the reference size, so getScreenValue returns spec values unchanged until a
        // layout is applied.
        mDisplaySurfaceSize = 320;
        mOpenOnDeviceDrawable = null;
        mOpenOnDeviceDrawableSize = 0;
        mOpenOnPhoneDrawable = null;
        mOpenOnPhoneDrawableSize = 0;
        mIconBitmap = null;
        mXXLClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXXLClipPath = new Path();
        mTapStateBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mAnimationCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTapStateContentBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mIsAnimatingForward = false;
        mLastTapPoint = new PointF(0, 0);
        mDiameterWhenTapped = 0;
        mTapStateBitmap = null;
        mTapStateContentBitmap = null;
        mTapStateBitmapCanvas = new Canvas();
        mTapStateContentBitmapCanvas = new Canvas();

        mAnimationCircleFillPaint.setStyle(Paint.Style.FILL);
        mAnimationCircleFillPaint.setColor(Color.WHITE);

        mXXLClearPaint.setStyle(Paint.Style.FILL);
        mXXLClearPaint.setColor(Color.WHITE);
        // CLEAR makes any fill with this paint erase pixels to transparent, whatever its color.
        mXXLClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // SRC_IN keeps the content only where the destination already has pixels, that is, inside
        // the white circle drawn just before.
        mTapStateContentBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mOpenOnDeviceActionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOpenOnDeviceActionTextPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Left alignment lets drawText start the text right after the icon; the phone text is
        // centered on a single x instead.
        mOpenOnDeviceActionTextPaint.setTextAlign(Paint.Align.LEFT);
        mOpenOnDeviceActionTextPaint.setColor(Color.BLACK);

        mOpenOnPhoneActionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOpenOnPhoneActionTextPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        mOpenOnPhoneActionTextPaint.setTextAlign(Paint.Align.CENTER);
        mOpenOnPhoneActionTextPaint.setColor(Color.WHITE);
    }

    /**
     * Invoked from handleExtendedTap when a tap arrives while progress is above 0.25.
     */
    public abstract void performExtendedTapAction();

    /**
     * Draws the call to action into the given canvas; the default only requests missing permissions.
     */

    public void drawExtendedTapCallToAction(Canvas canvas) { //Override me!
        if (!hasPermission()) {
            requestPermissions();
        }
    }

    /**
     * Scales a spec value by the display size relative to 320; for example, 18 on a 454-pixel
     * surface gives 18 / 320 * 454 = 25.5375.
     */
    private float getScreenValue(float specValue) {
        return ((specValue / 320.f) * mDisplaySurfaceSize);
    }

    public void handleExtendedTap(float tapX, float tapY, Animator.AnimatorListener animatorListener) {

        mLastTapPoint.set(tapX, tapY);

        // A tap while the tap state is more than a quarter shown counts as confirmation; otherwise
        // the tap state is rebuilt and animated in.
        if (mCurrentNormalizedProgress > 0.25f) {
            performExtendedTapAction();
        } else {
            synchronized (mBitmapWriteLock) {
                if (mExtendedTapAnimator != null && mExtendedTapAnimator.isRunning()) {
                    mExtendedTapAnimator.cancel();
                }

                // Drawables are reloaded and sized on every tap, so their sizes follow the current
                // surface size; the draw helpers depend on this having happened first.
                mOpenOnDeviceDrawable = VectorDrawable.getDrawable(getContext(), R.drawable.vector_open_on_device_24);
                mOpenOnDeviceDrawableSize = (int) getScreenValue(OPEN_ON_DEVICE_ICON_SIZE);
                mOpenOnDeviceDrawable.setBounds(0, 0, mOpenOnDeviceDrawableSize, mOpenOnDeviceDrawableSize);

                mOpenOnPhoneDrawable = VectorDrawable.getDrawable(getContext(), R.drawable.vector_open_on_phone);
                mOpenOnPhoneDrawableSize = (int) getScreenValue(OPEN_ON_PHONE_ICON_SIZE);
                mOpenOnPhoneDrawable.setBounds(0, 0, mOpenOnPhoneDrawableSize, mOpenOnPhoneDrawableSize);

                // Snapshot of the diameter, so the clip circle and the forward expansion keep the
                // size in effect at tap time.
                mDiameterWhenTapped = mDiameterPixels;

                // Sized like the complication's own bitmap, so both can be centered on mPosition
                // with the same offsets.
                mTapStateBitmap = Bitmap.createBitmap(getBitmap().getWidth(), getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
                mTapStateBitmapCanvas.setBitmap(mTapStateBitmap);

                mTapStateContentBitmap = Bitmap.createBitmap(getBitmap().getWidth(), getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
                mTapStateContentBitmapCanvas.setBitmap(mTapStateContentBitmap);

                // The path holds only this tap's circle.
                mXXLClipPath.reset();
                mXXLClipPath.setFillType(Path.FillType.INVERSE_WINDING);
                mXXLClipPath.addCircle(mTapStateBitmap.getWidth() * 0.5f, mTapStateBitmap.getHeight() * 0.5f, mDiameterWhenTapped * 0.5f, Path.Direction.CW);

                // Runs last, after the drawables and their sizes are set, because the subclass's
                // call-to-action draws them.
                drawExtendedTapCallToAction(mTapStateContentBitmapCanvas);
            }

            // Created outside the lock; only the update listener writes the progress fields that
            // draw reads.
            mExtendedTapAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            mExtendedTapAnimator.setDuration(ANIMATION_IN_DURATION_MS);
            mExtendedTapAnimator.setInterpolator(mInterpolator);
            mIsAnimatingForward = true;
            mExtendedTapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentNormalizedProgress = (Float) animation.getAnimatedValue();
                    // Reads the live diameter, unlike the snapshot used for clipping.
                    mCurrentRadius = mDiameterPixels * 0.5f * mCurrentNormalizedProgress;
                }
            });

            // The caller's listener is attached only to this forward animation, not to the
            // collapse in applyLayoutProperties.
            if (animatorListener != null) {
                mExtendedTapAnimator.addListener(animatorListener);
            }

            mExtendedTapAnimator.start();
        }
    }

    protected void drawText(String text, Canvas canvas) {
        float iconTextMargin;
        float textWidth;
        float totalWidth;
        float textOffset;
        float textPosition;
        float centerOffsetX = 0.0f;
        float centerOffsetY = getScreenValue(OPEN_ON_DEVICE_TEXT_CENTER_OFFSET_Y);
        // Integer division of the width happens before the float cast, so odd widths round the
        // center down.
        final float textPositionX = (float) (canvas.getWidth() / 2) + centerOffsetX;
        final float textPositionY = (float) (canvas.getHeight() / 2) + centerOffsetY;

        iconTextMargin = getScreenValue(OPEN_ON_DEVICE_ICON_TEXT_MARGIN);
        textWidth = mOpenOnDeviceActionTextPaint.measureText(text);
        // The icon, the margin and the text are centered as one group; at 320 with text 100 wide,
        // the total is 24 + 5 + 100 = 129, so the group starts at 160 - 64.5 = 95.5 and the text
        // at 124.5.
        totalWidth = mOpenOnDeviceDrawableSize + iconTextMargin + textWidth;
        textOffset = textPositionX - (totalWidth * 0.5f);

        textPosition = textOffset + iconTextMargin + mOpenOnDeviceDrawableSize;

        // Ascent is negative, so this yields half the glyph height above the baseline, which lets
        // the icon center line up with the middle of the text.
        float textVerticalCenterOffset = -((mOpenOnDeviceActionTextPaint.descent() + mOpenOnDeviceActionTextPaint.ascent()) / 2.f);
        float drawableOffset = textPositionY - mOpenOnDeviceDrawableSize * 0.5f - textVerticalCenterOffset;

        canvas.save();

        canvas.translate(textOffset, drawableOffset);

        mOpenOnDeviceDrawable.draw(canvas);

        canvas.restore();

        canvas.drawText(text, textPosition, textPositionY, mOpenOnDeviceActionTextPaint);
    }

    protected void drawOpenOnPhone(String text, Canvas canvas) {
        float centerOffsetX = 0.0f;
        float centerOffsetY = getScreenValue(OPEN_ON_PHONE_TEXT_CENTER_OFFSET_Y);
        final float textPositionX = (float) (canvas.getWidth() / 2) + centerOffsetX;
        final float textPositionY = (float) (canvas.getHeight() / 2) + centerOffsetY;

        float y = textPositionY;
        // Each newline-separated line is drawn centered, starting at the scaled offset below the
        // center.
        String[] lines = text.split("\n");
        for (String line : lines) {
            canvas.drawText(line, textPositionX, y, mOpenOnPhoneActionTextPaint);
            // Moves the baseline down by one full line height, descent minus ascent.
            y += mOpenOnPhoneActionTextPaint.descent() - mOpenOnPhoneActionTextPaint.ascent();
        }

        float drawableOffsetX = textPositionX - mOpenOnPhoneDrawableSize * 0.5f + getScreenValue(OPEN_ON_PHONE_ICON_CENTER_OFFSET_X);
        // The icon center sits at the canvas center plus the scaled -33 offset, so it is drawn
        // above the first text line.
        float drawableOffsetY = (canvas.getHeight() / 2) + getScreenValue(OPEN_ON_PHONE_ICON_CENTER_OFFSET_Y) - mOpenOnPhoneDrawableSize * 0.5f;

        canvas.save();

        canvas.translate(drawableOffsetX, drawableOffsetY);

        mOpenOnPhoneDrawable.draw(canvas);

        canvas.restore();
    }

    protected void drawExtendedTapIcon(int iconId, Canvas canvas) {
        float centerOffsetX = 0.0f;
        float centerOffsetY = getScreenValue(OPEN_ON_DEVICE_ICON_CENTER_OFFSET_Y);

        // Decoded once and cached until onExtendedTapEnded; while cached, a different iconId has
        // no effect.
        if (mIconBitmap == null) {
            mIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), iconId);
        }

        final float positionX = (float) (canvas.getWidth() / 2) + centerOffsetX;
        final float positionY = (float) (canvas.getHeight() / 2) + centerOffsetY;

        // Centers the bitmap on the scaled point above center; the half-size terms use integer
        // division.
        canvas.drawBitmap(mIconBitmap, positionX - mIconBitmap.getWidth() / 2, positionY - mIconBitmap.getHeight() / 2, null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Skips the overlay once progress is close to zero, so a nearly finished collapse draws
        // nothing.
        if (mCurrentNormalizedProgress > 0.01f) {
            synchronized (mBitmapWriteLock) {
                if (mTapStateBitmap != null) {
                    final float renderPointDeltaX = mTapStateBitmap.getWidth() * 0.5f;
                    final float renderPointDeltaY = mTapStateBitmap.getHeight() * 0.5f;

                    // The composite is rebuilt from scratch each frame, so earlier circles don't
                    // linger.
                    mTapStateBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    if (mIsAnimatingForward) {
                        // Converts the tap to bitmap-local coordinates; with a 220-pixel bitmap,
                        // mPosition (160,160) and a tap at (170,150), the origin is (50,50) and
                        // the local point is (120,100).
                        final float currentRelativePressXToCircle = mLastTapPoint.x - (mPosition.x - renderPointDeltaX);
                        final float currentRelativePressYToCircle = mLastTapPoint.y - (mPosition.y - renderPointDeltaY);
                        final float tapDistanceFromCenter = TrigUtil.getDistance(renderPointDeltaX, renderPointDeltaY, currentRelativePressXToCircle, currentRelativePressYToCircle);
                        // Adding the tap's distance from the center lets the circle reach the far
                        // edge at progress 1; diameter 200 and a tap 30 px off center give 130, or
                        // 65 at progress 0.5.
                        final float maxRadius = mDiameterWhenTapped * 0.5f + tapDistanceFromCenter;

                        mTapStateBitmapCanvas.drawCircle(currentRelativePressXToCircle, currentRelativePressYToCircle, mCurrentNormalizedProgress * maxRadius, mAnimationCircleFillPaint);

                        // Because of SRC_IN, the call-to-action shows only inside the expanding
                        // circle.
                        mTapStateBitmapCanvas.drawBitmap(mTapStateContentBitmap, 0, 0, mTapStateContentBitmapPaint);

                        // Erases anything the off-center circle painted outside the complication's
                        // circle.
                        mTapStateBitmapCanvas.drawPath(mXXLClipPath, mXXLClearPaint);

                        // Fades in along with the expansion; at progress 0.5 the alpha is 127.
                        mTapStateBitmapPaint.setAlpha((int) (255 * mCurrentNormalizedProgress));
                    } else {
                        // The collapse shrinks a circle centered on the complication, at full
                        // opacity and with no outer clear.
                        mTapStateBitmapCanvas.drawCircle(renderPointDeltaX, renderPointDeltaY, mCurrentRadius, mAnimationCircleFillPaint);
                        mTapStateBitmapCanvas.drawBitmap(mTapStateContentBitmap, 0, 0, mTapStateContentBitmapPaint);
                        mTapStateBitmapPaint.setAlpha(255);
                    }

                    // Top-left is offset by half the bitmap size, so the overlay is centered on
                    // mPosition.
                    canvas.drawBitmap(mTapStateBitmap, mPosition.x - renderPointDeltaX, mPosition.y - renderPointDeltaY, mTapStateBitmapPaint);
                }
            }
        }
    }

    /**
     * Cubic ease-in-out: the first half rises as 0.5·t³ on input scaled to 0..1, and the second
     * half mirrors it, meeting at 0.5 when the input is 0.5.
     */
    public class ExtendedTapAnimationInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            float normalizedInput = input / 0.5f;
            float outputCurve;

            // For input 0.25, normalizedInput is 0.5, so the output is 0.5 · 0.125 = 0.0625.
            if (normalizedInput < 1) {
                outputCurve = 0.5f * normalizedInput * normalizedInput * normalizedInput;
            } else {
                // For input 0.75, normalizedInput is 1.5 and then -0.5, so the output is 0.5 ·
                // (-0.125 + 2) = 0.9375; input 1 gives exactly 1.
                normalizedInput = normalizedInput -2.0f;
                outputCurve = 0.5f * (normalizedInput * normalizedInput * normalizedInput + 2);
            }

            return outputCurve;
        }
    }
}
