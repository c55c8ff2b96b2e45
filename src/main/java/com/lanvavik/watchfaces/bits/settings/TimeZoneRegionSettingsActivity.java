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

/**
 * Activity for handling region settings.
 */
public class TimeZoneRegionSettingsActivity extends Activity {

	/**
	 * The request code.
	 */
	private static final int REQUEST_CODE = 33;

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
		final TextView headerTextView = (TextView) findViewById(R.id.header);
		headerTextView.setText(R.string.timezone_complication_settings_region_title);

		WearableListView listView = (WearableListView) findViewById(R.id.wearable_List);
		RegionAdapter adapter = new RegionAdapter();
		listView.setAdapter(adapter);
		listView.addOnScrollListener(new WearConfigStandardScrollListener(headerTextView));
		listView.setClickListener(new WearableListView.ClickListener() {
			@Override
			public void onClick(final WearableListView.ViewHolder viewHolder) {
				// The tag holds the region name, which is the text before the first "|" of an
				// entry.
				final String selectedRegionName = (String) viewHolder.itemView.getTag();

				final Intent intent = new Intent(TimeZoneRegionSettingsActivity.this, TimeZoneSettingsActivity.class);
				intent.putExtra("extra.region", selectedRegionName);
				// The request code lets onActivityResult ignore results from any other launch.
				startActivityForResult(intent, REQUEST_CODE);

			}

			@Override
			public void onTopEmptyRegionClick() {
			}
		});

	}

	/**
	 * On activity result.
	 *
	 * @param requestCode the request code
	 * @param resultCode  the result code
	 * @param data        the data
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If the child is cancelled or returns no result, this activity stays open and sets no
		// result.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

			// Used only when no entry contains the returned city.
			int index = 92; /// Default Index

			// City returned by the time zone list
			String city = data.getStringExtra("extra.city");

			// Searches the same raw array the regions were built from, so the returned index
			// points into this full array, not the deduplicated region list.
			String[] timezoneArray =  getResources().getStringArray(R.array.time_zones_to_regions);

			// Search for the time zone
			for (int i = 0; i <timezoneArray.length; i++){
				String item = timezoneArray[i];
				// This is a substring match, and the first entry containing the city wins, even if
				// the match falls inside a longer name or the region part.
				if(item.contains(city)) {
					index = i;
					break;
				}
			}

			Intent resultIntent = new Intent();
			resultIntent.putExtra("extra_value", index);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();

		}
	}

	/**
	 * Wearable list view adapter.
	 */
	private class RegionAdapter extends WearableListView.Adapter {

		/**
		 * List of regions.
		 */
		private ArrayList<String> mRegions;

		/**
		 * Instantiates a new region adapter.
		 */
		public RegionAdapter() {

			mRegions = new ArrayList<>();

			// Each entry is split on "|" and only the text before the first bar is kept, for
			// example "A|B" gives "A". An entry with no bar is kept whole.
			String[] regionsArray = getResources().getStringArray(R.array.time_zones_to_regions);

			// Add all regions to an array
			for(String region : regionsArray){

				// Trim off everything but the region
				String regionName = region.split("\\|")[0];

				// Prevent duplicates
				if(!mRegions.contains(regionName)) {
					// Duplicates are dropped with a linear contains check, keeping first-seen
					// order. The cost is quadratic in the array length.
					mRegions.add(regionName);
				}

			}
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
			String region = mRegions.get(position);

			TextView textView = (TextView) holder.itemView.findViewById(R.id.name);
			textView.setText(region);
			holder.itemView.setTag(region);

			CircledImageView circle = (CircledImageView) holder.itemView.findViewById(R.id.circle);
			circle.setImageResource(R.drawable.ic_timezone_pin);
		}

		/**
		 * Gets the item count.
		 */
		@Override
		public int getItemCount() {
			return mRegions.size();
		}

	}


}
