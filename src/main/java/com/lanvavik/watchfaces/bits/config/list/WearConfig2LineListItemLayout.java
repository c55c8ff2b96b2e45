package com.lanvavik.watchfaces.bits.config.list;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.lanvavik.watchfaces.bits.R;

/**
 * Wear Config List Item Layout with Two Lines.
 */
public class WearConfig2LineListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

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
	 * The selected circle radius.
	 */
	private Float mSelectedCircleRadius;

	/**
	 * The selected circle scale.
	 */
	private Float mSelectedCircleScale;

	/**
	 * The unselected circle radius.
	 */
	private Float mUnselectedCircleRadius = null;

	/**
	 * The unselected circle scale.
	 */
	private Float mUnselectedCircleScale = null;

	/**
	 * The first line view item.
	 */
	private View mItemView1;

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
		// Holds the last target alpha, not the live alpha of a view while an animation is still
		// running.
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
		// Takes effect only at the next inflation or position change. The alpha the views already
		// have is left as it is.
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
	 * Sets the circle radius.
	 *
	 * @param selectedCircleRadius   the selected circle radius
	 * @param unselectedCircleRadius the unselected circle radius
	 */
	public void setCircleRadius(final float selectedCircleRadius, final float unselectedCircleRadius){
		// Both radii stay null until this is called. While they are null, position changes leave
		// the circle's radius untouched.
		mSelectedCircleRadius = selectedCircleRadius;
		mUnselectedCircleRadius = unselectedCircleRadius;
	}

	/**
	 * Instantiates a new wear config2 line list item layout.
	 *
	 * @param context the context
	 */
	public WearConfig2LineListItemLayout(final Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new wear config2 line list item layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public WearConfig2LineListItemLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Instantiates a new wear config2 line list item layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public WearConfig2LineListItemLayout(final Context context, final AttributeSet attrs, final int defStyle) {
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
		// Both ids must exist in the inflated layout, because the position callbacks use these
		// views without null checks.
		mItemView1 = findViewById(R.id.line1);

		// Set the alpha value on the line of text only once at the beginning (default non-center)
		mCurrentAlpha = PARTIAL_ALPHA * mAlphaMultiplier;
		mItemView1.setAlpha(PARTIAL_ALPHA);

	}

	/**
	 * On center position.
	 *
	 * @param animate whether or not to animate the transition
	 */
	@Override
	public void onCenterPosition(final boolean animate) {

		// Alpha changes only when animated. With animate false, the circle and text keep their
		// alpha, but scale and radius below still change. For example, a multiplier of 0.5 gives a
		// target of 1.0 × 0.5 = 0.5.
		if (animate) {

			mCurrentAlpha = NO_ALPHA * mAlphaMultiplier;

			// Fade the selected item in
			mCircle.animate()
					.alpha(mCurrentAlpha)
					.setInterpolator(mTimeInterpolator)
					.setDuration(mAnimationDuration)
					.start();

			mItemView1.animate()
					.alpha(mCurrentAlpha)
					.setInterpolator(mTimeInterpolator)
					.setDuration(mAnimationDuration)
					.start();

		}

		// Scale always animates over 160 ms, even when animate is false, while the radius below is
		// set at once.
		if(mSelectedCircleScale != null) {
			mCircle.animate()
					.scaleX(mSelectedCircleScale)
					.scaleY(mSelectedCircleScale)
					.setInterpolator(mTimeInterpolator)
					.setDuration(mAnimationDuration)
					.start();
		}

		// Set the circle radius
		if(mSelectedCircleRadius != null){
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
		// The off-center target is 0.68 × multiplier, for example 0.34 with a multiplier of 0.5.
		if (animate) {

			// Set non-centered items to min alpha to make focused item stand out
			mCurrentAlpha = PARTIAL_ALPHA * mAlphaMultiplier;

			mCircle.animate()
					.alpha(mCurrentAlpha)
					.setInterpolator(mTimeInterpolator)
					.setDuration(mAnimationDuration)
					.start();
			mItemView1.animate()
					.alpha(mCurrentAlpha)
					.setInterpolator(mTimeInterpolator)
					.setDuration(mAnimationDuration)
					.start();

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
