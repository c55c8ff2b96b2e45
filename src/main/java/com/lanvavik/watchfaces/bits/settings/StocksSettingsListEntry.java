package com.lanvavik.watchfaces.bits.settings;

import android.app.Activity;
import android.content.Intent;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigSettingsListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.config.BitsConfigSettingsWearableListEntry;

/**
 * Class: StocksSettingsListEntry
 * <p/>
 * This class is used to provide the correct {@link BitsConfigSettingsWearableListEntry} information to the configuration
 * activity for the Stocks watch face complications settings.
 */
public class StocksSettingsListEntry extends BitsConfigSettingsWearableListEntry {

	/**
	 * The default stock symbol to display.
	 */
	private static final String DEFAULT_STOCK_SYMBOL = "GOOG";

	/**
	 * The activity hosts this list entry.
	 */
	private Activity mActivity;

	/**
	 * Field containing the current stock symbol value for the settings complication.
	 */
	private String mCurrentSettingsValue;

	/**
	 * The key of the data containing the stock symbol for the stocks complication.
	 */
	private String mDataKey;

	/**
	 * Instantiates a new Stocks Complication Settings List Entry.
	 *
	 * @param activity      The activity
	 * @param settingsModel The current settings model.
	 * @param listener      The status changed listener.
	 */
	public StocksSettingsListEntry(final Activity activity, final BitsComplicationSettingsModel settingsModel, final BitsConfigSettingsListEntry.SettingsChangedListener listener) {
		super(activity, settingsModel, listener);

		mActivity = activity;
		// Set before the settings value is read, on the same instance the superclass was built
		// with.
		setComplicationType(ComplicationType.STOCKS);

		mDataKey = activity.getString(R.string.stocks_complication_settings_data_key_symbol);
		// Read only once, here. A missing key falls back to the default symbol, and nothing in
		// this class refreshes the value later.
		mCurrentSettingsValue = getSettingsModel().getSettings().getString(mDataKey, DEFAULT_STOCK_SYMBOL);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showSettings() {
		// The result arrives in the activity's onActivityResult with request code 42 and the model
		// under "extra_settings_model".
		Intent intent = new Intent(mActivity, StocksSettingsActivity.class);
		intent.putExtra("extra_settings_model", getSettingsModel().toJson());
		intent.putExtra("extra_type", ComplicationType.STOCKS);
		mActivity.startActivityForResult(intent, 42);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCurrentSettingsValue() {
		return mCurrentSettingsValue;
	}

}
