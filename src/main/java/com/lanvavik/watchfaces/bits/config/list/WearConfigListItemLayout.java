package com.lanvavik.watchfaces.bits.config.list;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.lanvavik.watchfaces.bits.R;

/**
 * A class to handle the animations to animate in non-center and center positions on items in a settings list
 * and other implementation typical to this kind of list.
 */
public class WearConfigListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

	/**
	 * The no alpha value.
	 */
	private static final float NO_ALPHA = 1.0f;

	/**
	 * The partial alpha.
	 */
	private static final float PARTIAL_ALPHA = 0.68f;

	/**
	 * The current alpha and the alpha multiplier.
	 */
	private float mCurrentAlpha = NO_ALPHA, mAlphaMultiplier = 1.0f;

	/**
	 * The circle.
	 */
	private CircledImageView mCircle;

	/**
	 * The selected circle color
	 */
	private Integer mSelectedCircleColor = null;

	/**
	 * The un-selected circle color
	 */
	private Integer mUnselectedCircleColor;

	/**
	 * The selected circle border color
	 */
	private Integer mSelectedCircleBorderColor = null;

	/**
	 * The un-selected circle border color
	 */
	private Integer mUnselectedCircleBorderColor;

	/**
	 * The selected circle radius.
	 */
	private Float mSelectedCircleRadius;

	/**
	 * The selected circle scale.
	 */
	private Float mSelectedCircleScale = null;

	/**
	 * The unselected circle radius.
	 */
	private Float mUnselectedCircleRadius = null;

	/**
	 * The unselected circle scale.
	 */
	private Float mUnselectedCircleScale = null;

	/**
	 * The animation duration.
	 */
	private long mAnimationDuration = 160;

	/**
	 * The time interpolator.
	 */
	private TimeInterpolator mTimeInterpolator = new DecelerateInterpolator(1);

	/**
	 * Gets the current alpha.
	 *
	 * @return the current alpha
	 */
	public float getCurrentAlpha() {
		// Holds the last target alpha, not the live alpha of the layout while an animation is
		// still running.
		return mCurrentAlpha;
	}

	/**
	 * Gets the alpha multiplier.
	 *
	 * @return the alpha multiplier
	 */
	public float getAlphaMultiplier() {
		return mAlphaMultiplier;
	}

	/**
	 * Sets the alpha multiplier.
	 *
	 * @param alphaMultiplier the new alpha multiplier
	 */
	public void setAlphaMultiplier(final float alphaMultiplier) {
		// Takes effect only at the next position change. The alpha the layout already has is left
		// as it is.
		mAlphaMultiplier = alphaMultiplier;
	}

	/**
	 * Sets the selected circle scale.
	 *
	 * @param circleScale The scale
	 */
	public void setSelectedCircleScale(final Float circleScale) {
		mSelectedCircleScale = circleScale;
	}

	/**
	 * Sets the unselected circle scale.
	 *
	 * @param circleScale The scale
	 */
	public void setUnselectedCircleScale(final Float circleScale) {
		mUnselectedCircleScale = circleScale;
	}



	/**
	 * Sets the circle color.
	 *
	 * @param selectedCircleColor   the color of the selected circle
	 * @param unselectedCircleColor the the color of the un-selected circle
	 */
	public void setCircleColor(final int selectedCircleColor, final int unselectedCircleColor){
		// Both colors stay null until this is called. While they are null, position changes keep
		// the circle's inflated color.
		mSelectedCircleColor = selectedCircleColor;
		mUnselectedCircleColor = unselectedCircleColor;
	}

	/**
	 * Sets the circle border color.
	 *
	 * @param selectedCircleBorderColor   the color of the selected circle border
	 * @param unselectedCircleBorderColor the the color of the un-selected circle border
	 */
	public void setCircleBorderColor(final int selectedCircleBorderColor, final int unselectedCircleBorderColor){
		// Both border colors stay null until this is called. While they are null, position changes
		// keep the circle's inflated border color.
		mSelectedCircleBorderColor = selectedCircleBorderColor;
		mUnselectedCircleBorderColor = unselectedCircleBorderColor;
	}

	/**
	 * Sets the circle radius.
	 *
	 * @param selectedCircleRadius   the selected circle radius
	 * @param unselectedCircleRadius the unselected circle radius
	 */
	public void setCircleRadius(final float selectedCircleRadius, final float unselectedCircleRadius){
		mSelectedCircleRadius = selectedCircleRadius;
		mUnselectedCircleRadius = unselectedCircleRadius;
	}

	/**
	 * Instantiates a new wear config list item layout.
	 *
	 * @param context the context
	 */
	public WearConfigListItemLayout(final Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new wear config list item layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public WearConfigListItemLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Instantiates a new wear list item layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public WearConfigListItemLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * On finish inflate.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// These are defined in the layout XML file
		mCircle = (CircledImageView) findViewById(R.id.circle);

		// Both radii are only ever set together, so this runs only when setCircleRadius was never
		// called. After inflation the radii are never null, and every position change resizes the
		// circle.
		if(mSelectedCircleRadius == null || mUnselectedCircleRadius == null) {
			// Set defaults if needed
			Resources resources = getResources();
			// The pixel sizes are ints, widened to float by the setter.
			setCircleRadius(resources.getDimensionPixelSize(R.dimen.big_circle_radius), resources.getDimensionPixelSize(R.dimen.small_circle_radius));
		}

	}

	/**
	 * On center position.
	 *
	 * @param animate whether or not to animate the transition
	 */
	@Override
	public void onCenterPosition(final boolean animate) {

		// Alpha changes only when animated. With animate false the layout keeps its alpha, but
		// scale, colors and radius below still apply.
		if (animate) {

			mCurrentAlpha = NO_ALPHA * mAlphaMultiplier;

			// Fades this whole layout rather than just the circle, so every child fades together.
			// For example, a multiplier of 0.5 gives a target of 0.5.
			animate()
					.alpha(mCurrentAlpha)
					.setInterpolator(mTimeInterpolator)
					.setDuration(mAnimationDuration)
					.start();

		}

		// Scale always animates over 160 ms, even when animate is false.
		if(mSelectedCircleScale != null) {
			mCircle.animate()
					.scaleX(mSelectedCircleScale)
					.scaleY(mSelectedCircleScale)
					.setInterpolator(mTimeInterpolator)
					.setDuration(mAnimationDuration)
					.start();
		}

		if(mSelectedCircleColor != null) {
			// Set the circle color
			mCircle.setCircleColor(mSelectedCircleColor);
		}

		if(mSelectedCircleBorderColor != null) {
			// Set the circle border color
			mCircle.setCircleBorderColor(mSelectedCircleBorderColor);
		}

		// The radius is set at once, not animated, and is never null once inflation is done.
		if(mSelectedCircleRadius != null){
			// Set the circle radius
			mCircle.setCircleRadius(mSelectedCircleRadius);
		}

	}

	/**
	 * On non center position.
	 *
	 * @param animate whether or not to animate the transition
	 */
	@Override
	public void onNonCenterPosition(final boolean animate) {
		if (animate) {

			// Set non-centered items to min alpha to make focused item stand out
			mCurrentAlpha = PARTIAL_ALPHA * mAlphaMultiplier;

			// The off-center target is 0.68 × multiplier, for example 0.34 with a multiplier of
			// 0.5.
			animate()
					.alpha(mCurrentAlpha)
					.setInterpolator(mTimeInterpolator)
					.setDuration(mAnimationDuration)
					.start();

		}

		if(mUnselectedCircleColor != null) {
			// Set the circle color
			mCircle.setCircleColor(mUnselectedCircleColor);
		}

		if(mUnselectedCircleBorderColor != null) {
			// Set the circle border color
			mCircle.setCircleBorderColor(mUnselectedCircleBorderColor);
		}

		// Resize unselected items to be smaller than selected item
		if(mUnselectedCircleRadius != null) {
			// The radius jumps immediately, while any scale change below animates.
			mCircle.setCircleRadius(mUnselectedCircleRadius);
		}
		if(mUnselectedCircleScale != null) {
			mCircle.animate()
					.scaleX(mUnselectedCircleScale)
					.scaleY(mUnselectedCircleScale)
					.setInterpolator(mTimeInterpolator)
					.setDuration(mAnimationDuration)
					.start();
		}


	}
}
