package com.lanvavik.watchfaces.bits.config.list;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * A list row with a checkbox, a title and a value, which fades itself when it leaves the center of
 * the list. It fades as a whole, because the screen dims the checkbox and text themselves.
 */
public class WearConfigToggleListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

	/**
	 * The no alpha value.
	 */
	private static final float NO_ALPHA = 1.0f;

	/**
	 * The partial alpha.
	 */
	private static final float PARTIAL_ALPHA = 0.68f;

	/**
	 * The animation duration.
	 */
	private static final long ANIMATION_DURATION = 160;

	/**
	 * The time interpolator.
	 */
	private final TimeInterpolator mTimeInterpolator = new DecelerateInterpolator(1);

	/**
	 * Instantiates a new wear config toggle list item layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public WearConfigToggleListItemLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * On center position.
	 *
	 * @param animate whether or not to animate the transition
	 */
	@Override
	public void onCenterPosition(final boolean animate) {
		if (animate) {
			animateAlpha(NO_ALPHA);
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
			animateAlpha(PARTIAL_ALPHA);
		}
	}

	private void animateAlpha(final float alpha) {
		animate()
				.alpha(alpha)
				.setInterpolator(mTimeInterpolator)
				.setDuration(ANIMATION_DURATION)
				.start();
	}
}
