/*
 * Shows a scrollable list of step goals read from a string array resource and returns the tapped
 * goal to the calling activity. The adapter fills each row with a goal string and also stores that
 * string as the row's tag. The click listener reads the tag back, returns it under "extra_value"
 * and finishes. After the adapter is attached, the list scrolls to the goal passed in EXTRA_GOAL,
 * and the header text view moves up with the list through the scroll listener.
 */
package com.lanvavik.watchfaces.bits.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.config.list.WearConfigStandardScrollListener;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigListItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity for handling Steps settings.
 */
public class StepsSettingsActivity extends Activity {

	/**
	 * The Constant EXTRA_GOAL.
	 */
	public static final String EXTRA_GOAL = "extra_goal";

	/**
	 * The default step goal.
	 */
	private static final int DEFAULT_GOAL = 5000;

	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wear_config_main);

		// Create the view header
		TextView headerTextView = (TextView) findViewById(R.id.header);
		headerTextView.setText(R.string.steps_complication_settings_title);

		WearableListView listView = (WearableListView) findViewById(R.id.wearable_List);
		StepGoalAdapter adapter = new StepGoalAdapter();
		listView.setAdapter(adapter);
		listView.addOnScrollListener(new WearConfigStandardScrollListener(headerTextView));
		listView.setClickListener(new WearableListView.ClickListener() {
			@Override
			public void onClick(final WearableListView.ViewHolder viewHolder) {
				// The tag was set to the goal string in onBindViewHolder, so the goal is sent back
				// as a String extra even though the incoming goal is an int.
				String stepGoal = (String) viewHolder.itemView.getTag();
				Intent resultIntent = new Intent();
				resultIntent.putExtra("extra_value", stepGoal);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}

			@Override
			public void onTopEmptyRegionClick() {
			}
		});

		// Runs after setAdapter so the adapter's goal list is already loaded when it is searched.
		scrollToCurrentGoal(listView, adapter);

	}

	/**
	 * Scroll to the current step goal.
	 *
	 * @param listView the list view
	 * @param adapter  the adapter
	 */
	private void scrollToCurrentGoal(final WearableListView listView, final StepGoalAdapter adapter) {
		int currentGoal = getIntent().getIntExtra(EXTRA_GOAL, DEFAULT_GOAL);
		// The int goal is turned into decimal text so it can be compared with the string entries,
		// for example 10000 becomes "10000"; an entry such as "10,000" would not match.
		String goalString = String.format("%d", currentGoal);
		ArrayList<String> goalArray = adapter.getStepGoalArray();

		// If no entry matches, the loop ends without scrolling and the list stays at its first
		// item.
		for (int i = 0; i < goalArray.size(); i++) {
			String item = goalArray.get(i);
			if (goalString.equals(item)) {
				listView.scrollToPosition(i);
				break;
			}
		}

	}

	/**
	 * Wearable list view adapter.
	 */
	private class StepGoalAdapter extends WearableListView.Adapter {
		/**
		 * List of goals.
		 */
		private ArrayList<String> mStepGoals;

		/**
		 * Instantiates a new step goal adapter.
		 */
		public StepGoalAdapter() {
			mStepGoals = new ArrayList<>();

			// The order of this resource array sets the list positions that scrollToCurrentGoal
			// uses as scroll targets.
			String[] stepsArray = getResources().getStringArray(R.array.steps_complication_settings_goals);
			Collections.addAll(mStepGoals, stepsArray);

		}

		/**
		 * On create view holder.
		 */
		@Override
		public WearableListView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			View itemView = getLayoutInflater().inflate(R.layout.wear_config_item_layout, parent, false);
			return new ConfigListItemViewHolder(itemView, R.id.circle, R.id.name);
		}

		/**
		 * On bind view holder.
		 */
		@Override
		public void onBindViewHolder(final WearableListView.ViewHolder holder, final int position) {
			String stepGoal = mStepGoals.get(position);
			TextView textView = (TextView) holder.itemView.findViewById(R.id.name);
			textView.setText(stepGoal);

			// The click listener reads this tag to learn which goal was chosen.
			holder.itemView.setTag(stepGoal);

			CircledImageView circle = (CircledImageView) holder.itemView.findViewById(R.id.circle);
			circle.setImageResource(R.drawable.config_icon_steps);
		}

		/**
		 * Gets the item count.
		 */
		@Override
		public int getItemCount() {
			return mStepGoals.size();
		}

		/**
		 * Gets the step goal array.
		 *
		 * @return the step goal array
		 */
		private ArrayList<String> getStepGoalArray() {
			// Returns the adapter's own list, so its indexes are the same positions the list view
			// shows.
			return mStepGoals;
		}
	}

}
