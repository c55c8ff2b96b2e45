/*
 * Serves as the base for complications that draw a progress background under their content and
 * animate changes to it. Subclasses set a target through setProgress. An animated change is posted
 * to a Handler and then run by a ValueAnimator, which writes in-between values to
 * mAnimatingProgress; draw shows that value while mAnimating is set and the target otherwise. Each
 * return to interactive mode replays the fill from the initial progress after a delay. Outside
 * interactive mode the background is drawn at zero progress, and setEnableProgress(false) skips it
 * entirely.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.os.Handler;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;

public abstract class ProgressComplicationRenderer extends ComplicationRenderer {

    public static final String TAG =
            ProgressComplicationRenderer.class.getSimpleName();

    private static final long PROGRESS_ANIMATION_DURATION_MS = 500;
    private static final long PROGRESS_INTERACTIVE_ANIMATION_DELAY_MS = 750;

    private ValueAnimator mLastAnimation = null;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that builds the
     * renderer.
     */
    private Handler mHandler;

    private boolean mEnabled;
    private float mInitialProgress;
    private float mActualProgress;
    /**
     * True until the first interactive draw, and set again whenever the watch leaves interactive
     * mode.
     */
    private boolean mInteractiveAnimationPending;
    private boolean mAnimating;
    private float mAnimatingProgress;

    public ProgressComplicationRenderer(BitsComplicationSettingsModel settingsModel,
            BitsRendererPlatform platform) {
        super(settingsModel, platform);
        mHandler = new Handler();
        mEnabled = true;
        mInitialProgress = 0.0f;
        mActualProgress = 0.0f;
        mInteractiveAnimationPending = true;
        mAnimating = false;
        mAnimatingProgress = 0.0f;
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);
        if (watchMode != WatchMode.INTERACTIVE) {
            mInteractiveAnimationPending = true;
        }
    }

    @Override
    public void draw(Canvas targetCanvas) {
        if (mEnabled) {
            // Every enabled draw paints the background before super.draw, so the content lies on
            // top of it.
            if (getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                if (mInteractiveAnimationPending) {
                    mInteractiveAnimationPending = false;
                    mComplicationBackgroundRenderer
                            .drawBackground(targetCanvas, mInitialProgress, WatchMode.INTERACTIVE);
                    // The target is saved first because setProgress overwrites it. Example:
                    // initial 0 and target 0.6 draws 0 now, resets the target to 0, then after 750
                    // ms animates from 0 to 0.6 over 500 ms.
                    float targetProgress = mActualProgress;
                    setProgress(mInitialProgress, false);
                    setProgressAnimated(targetProgress, PROGRESS_INTERACTIVE_ANIMATION_DELAY_MS);
                } else if (mAnimating) {
                    mComplicationBackgroundRenderer
                            .drawBackground(targetCanvas, mAnimatingProgress, WatchMode.INTERACTIVE);
                } else {
                    mComplicationBackgroundRenderer
                            .drawBackground(targetCanvas, mActualProgress, WatchMode.INTERACTIVE);
                }
            } else {
                mComplicationBackgroundRenderer
                        .drawBackground(targetCanvas, 0.0f, getCurrentWatchMode());
            }
        }
        super.draw(targetCanvas);
    }

    public void setInitialProgress(float initialProgress) {
        mInitialProgress = initialProgress;
    }

    public void setEnableProgress(boolean enabled) {
        mEnabled = enabled;
    }

    public void setProgress(float progress, boolean animated) {
        if (animated) {
            setProgressAnimated(progress, 0);
        } else {
            mActualProgress = progress;
        }
    }

    private void setProgressAnimated(final float progress, long delay) {
        // Only a call made while nothing is animating starts an animation, from the currently
        // shown progress; later calls just replace the target. animateProgress reads the target
        // when it runs, so a change during the delay is picked up, while one made after the
        // animator starts is shown directly once it ends.
        if (!mAnimating) {
            mAnimating = true;
            mAnimatingProgress = mActualProgress;
            mActualProgress = progress;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateProgress();
                }
            }, delay);
        } else {
            mActualProgress = progress;
        }
    }

    private void animateProgress() {
        if (mLastAnimation != null && mLastAnimation.isRunning()) {
            mLastAnimation.cancel();
        }
        mLastAnimation = ValueAnimator.ofFloat(mAnimatingProgress, mActualProgress);
        mLastAnimation.setDuration(PROGRESS_ANIMATION_DURATION_MS);
        mLastAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only stores the value; no redraw is requested per frame, so draw shows it on its
                // next call.
                mAnimatingProgress = (float) animation.getAnimatedValue();
            }
        });
        mLastAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing mAnimating makes draw switch to mActualProgress, and the redraw shows
                // the final value.
                animation.removeAllListeners();
                mAnimating = false;
                requestImmediateRedraw();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mLastAnimation.start();
    }
}
