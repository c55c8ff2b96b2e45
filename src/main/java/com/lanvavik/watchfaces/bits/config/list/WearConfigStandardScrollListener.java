package com.lanvavik.watchfaces.bits.config.list;

import android.support.wearable.view.WearableListView;
import android.view.View;

/**
 * Class: WearConfigStandardScrollListener
 * <p/>
 * A standard implementation of {@link android.support.wearable.view.WearableListView.OnScrollListener} which
 * scrolls a header up and out of view while scrolling a list.
 */
public class WearConfigStandardScrollListener implements WearableListView.OnScrollListener {

	/**
	 * The initial position for the header when the user starts scrolling.
	 */
	private Float mInitialHeaderY = null;

	/**
	 * The amount of scroll that has occurred since the user started scrolling.
	 */
	private long mCumulativeScrollAmount = 0;

	/**
	 * The view which will be scrolled off screen.
	 */
	private final View mHeader;

	/**
	 * Instantiates a new Wear Config Standard Scroll Listener.
	 *
	 * @param header The header which will be scrolled out of view.
	 */
	public WearConfigStandardScrollListener(final View header){
		mHeader = header;
	}

	/**
	 * On absolute scroll change.
	 */
	@Override
	public void onAbsoluteScrollChange(final int scrollPosition) {

		// Set starting Y value
		if (mInitialHeaderY == null) {
			// Runs only before any scroll event has recorded the start Y. It seeds the total with
			// the absolute position so a list that is already scrolled places the header to match.
			mCumulativeScrollAmount = scrollPosition;
			mInitialHeaderY = mHeader.getY();
			performScroll();
		}

	}

	/**
	 * On central position changed.
	 */
	@Override
	public void onCentralPositionChanged(final int centeredItemIndex) {
		// Overriding not required
	}

	/**
	 * On scroll.
	 */
	@Override
	public void onScroll(final int scrollDelta) {

		// Set starting Y value
		if (mInitialHeaderY == null) {
			// The start Y is taken from the first event rather than at construction, so the Y used
			// is the header's position at that first event.
			mInitialHeaderY = mHeader.getY();
		}

		mCumulativeScrollAmount += scrollDelta;
		performScroll();

	}

	/**
	 * Method: performScroll
	 * <p/>
	 * This method handles the actual scrolling.
	 */
	private void performScroll(){

		// For example, a start Y of 40 with 25 px scrolled gives 15.
		float newY = mInitialHeaderY - mCumulativeScrollAmount;

		// The Y position should always be equal to or less than the initial Y
		if (newY > mInitialHeaderY) {
			// With a total of -10, the result would be 50, so it is held at 40. The header never
			// moves below its start.
			newY = mInitialHeaderY;
		}

		mHeader.setY(newY);

	}

	/**
	 * On scroll state changed.
	 */
	@Override
	public void onScrollStateChanged(final int scrollState) {
		// Overriding not required
	}
}
