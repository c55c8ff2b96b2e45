/*
 * Shows the watch's list of complications, lets the user turn each one on or off and edit its
 * settings, and writes every change back to the local config data item. When the wearable API
 * connects, the activity registers as a data listener and reads the config item at this node's
 * path. Both that read and later data changes pass through onConfigurationChanged into
 * applySettingsModel, which rebuilds and sorts the list entries. The one BitsSettingsModel held in
 * mSettingsModel is changed in place by the checkbox listener, the entries' settings callback and
 * onActivityResult. It is then serialized to a DataMap and put back at the same path. At most
 * seven entries can be enabled at once, and the always-on time entry counts toward that limit.
 */
package com.lanvavik.watchfaces.bits.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.BitsDataMapUtility;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigListEntry;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigListEntryComparator;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigSettingsListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.usage.BitsUsageMetricsUtil;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;
import com.lanvavik.watchfaces.bits.config.list.WearConfigStandardScrollListener;
import com.lanvavik.watchfaces.bits.config.list.WearConfigToggleListItemLayout;
import com.lanvavik.watchfaces.bits.settings.StepsSettingsActivity;
import com.lanvavik.watchfaces.bits.settings.StepsSettingsListEntry;
import com.lanvavik.watchfaces.bits.settings.StocksSettingsListEntry;
import com.lanvavik.watchfaces.bits.settings.TimeSettingsListEntry;
import com.lanvavik.watchfaces.bits.settings.TimeZoneRegionSettingsActivity;
import com.lanvavik.watchfaces.bits.settings.TimeZoneSettingsListEntry;
import com.lanvavik.watchfaces.bits.settings.WeatherSettingsListEntry;
import com.lanvavik.watchfaces.common.wearable.config.WearableConfigActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WearConfigComplicationsActivity extends WearableConfigActivity implements DataApi.DataListener {

    private WearableListView mWearableListView;

    /**
     * Created from the first model that is read. Later rebuilds reuse it and swap in a new item
     * list.
     */
    private WearComplicationsAdapter mComplicationsAdapter;

    /**
     * Set only in onWearableAPIConnected, so while it is null the data listener was never added.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Stays null until the first config is read; pushSettingsModel and onActivityResult do nothing
     * while it is null.
     */
    private BitsSettingsModel mSettingsModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_config_complications);

        TextView header = (TextView) findViewById(R.id.header);
        header.setText(R.string.title_activity_wear_config_complications);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        mWearableListView = (WearableListView) findViewById(R.id.wearable_List);
        mWearableListView.addOnScrollListener(new WearConfigStandardScrollListener(header));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed only if the connection callback ran and added it.
        if (mGoogleApiClient != null) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
        }
    }

    @Override
    public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;

        // Registering before the first read means changes made after the read still reach
        // onDataChanged.
        Wearable.DataApi.addListener(mGoogleApiClient, this);

        refreshConfig();
    }

    private void refreshConfig() {
        // The local node id is joined with the config path. The same path is used here, in
        // onDataChanged and for every write, so the activity only ever sees and writes this node's
        // config.
        String path = DataApiUtil.addNodeIdToPath(getWearableAPIHelper().getLocalNodeId(),
                getString(R.string.data_path_config_data));
        getWearableAPIHelper().getLocalDataItem(path, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                onConfigurationChanged(dataMap);
            }
        });
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        String path = DataApiUtil.addNodeIdToPath(getWearableAPIHelper().getLocalNodeId(),
                getString(R.string.data_path_config_data));

        for (DataEvent event : dataEventBuffer) {
            // Events for any other path, including another node's config, are skipped.
            if (!path.equals(event.getDataItem().getUri().getPath())) {
                continue;
            }

            DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
            DataMap dataMap = dataMapItem.getDataMap();

            if (dataMap != null) {
                onConfigurationChanged(dataMap);
                // Only the first matching event that has a map is applied. Each application
                // rebuilds the list from a full model, so later events in the same buffer are
                // ignored.
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(DataMap dataMap) {
        BitsSettingsModel settingsModel = BitsDataMapUtility.getModelFromDataMap(dataMap);

        // If the map can't be turned into a model, the current list stays as it is.
        if (settingsModel != null) {
            applySettingsModel(settingsModel);
        }
    }

    /**
     * Rebuilds every list entry from the model each time it is called. The time entry is always
     * added first and always enabled. On the watch the steps and time zone rows open the watch's
     * own settings screens, whose results come back to onActivityResult.
     */
    private void applySettingsModel(BitsSettingsModel settingsModel) {
        mSettingsModel = settingsModel;
        List<BitsConfigListEntry> listEntryList = new ArrayList<>();

        BitsConfigListEntry configListEntry;

        TimeSettingsListEntry timeSettingsListEntry = new TimeSettingsListEntry(this, settingsModel, mSettingsChangedListener);
        timeSettingsListEntry.setEnabled(true);
        listEntryList.add(timeSettingsListEntry);

        // Each complication model gets the entry class for its type. Types without a case get a
        // plain, non-configurable entry.
        for (BitsComplicationSettingsModel complicationSettings : settingsModel
                .getComplicationSettingsModels()) {
            // Time defined above
            switch (complicationSettings.getComplicationType()) {
                case WEATHER:
                    configListEntry = new WeatherSettingsListEntry(this, complicationSettings, mSettingsChangedListener);
                    configListEntry.setEnabled(complicationSettings.isEnabled());
                    listEntryList.add(configListEntry);
                    break;
                case STEPS:
                    configListEntry = new StepsSettingsListEntry(this, complicationSettings, mSettingsChangedListener) {
                        @Override
                        public void showSettings() {
                            // Request code 11 is the one the STEPS branch of onActivityResult
                            // checks. The entry's current value is parsed as an int and passed as
                            // the goal.
                            startActivityForResult(new Intent(WearConfigComplicationsActivity.this, StepsSettingsActivity.class)
                                    .putExtra(StepsSettingsActivity.EXTRA_GOAL, Integer.parseInt(getCurrentSettingsValue())), 11);
                        }
                    };
                    configListEntry.setEnabled(complicationSettings.isEnabled());
                    listEntryList.add(configListEntry);
                    break;
                case TIMEZONE:
                    configListEntry = new TimeZoneSettingsListEntry(this, complicationSettings, mSettingsChangedListener) {
                        @Override
                        public void showSettings() {
                            // Request code 22 is the one the TIMEZONE branch of onActivityResult
                            // checks.
                            startActivityForResult(new Intent(WearConfigComplicationsActivity.this, TimeZoneRegionSettingsActivity.class), 22);
                        }
                    };
                    configListEntry.setEnabled(complicationSettings.isEnabled());
                    listEntryList.add(configListEntry);
                    break;
                case STOCKS:
                    configListEntry = new StocksSettingsListEntry(this, complicationSettings, mSettingsChangedListener);
                    configListEntry.setEnabled(complicationSettings.isEnabled());
                    listEntryList.add(configListEntry);
                    break;
                default:
                    // Because this entry is not configurable, tapping the row toggles its checkbox
                    // instead of opening settings. Its type is set explicitly so the order lookup
                    // below can find it.
                    configListEntry = new BitsConfigListEntry(this, complicationSettings);
                    configListEntry.setEnabled(complicationSettings.isEnabled());
                    configListEntry.setConfigurable(false);
                    configListEntry.setComplicationType(complicationSettings.getComplicationType());
                    listEntryList.add(configListEntry);
            }
        }

        for (BitsConfigListEntry entry : listEntryList) {
            // The position of each entry, the time entry included, comes from the model by
            // complication type. The comparator then sorts the list by these values.
            int order = settingsModel.getComplicationOrder(entry.getComplicationType());
            entry.setOrder(order);
        }

        Collections.sort(listEntryList, new BitsConfigListEntryComparator());

        // The adapter is built only once. After that the new list replaces mItems and every row is
        // rebound. The click and check listeners look up entries in mItems by position tag, so
        // they see the new entries.
        if (mComplicationsAdapter == null) {
            mComplicationsAdapter = new WearComplicationsAdapter(this, listEntryList);
            mWearableListView.setAdapter(mComplicationsAdapter);
        } else {
            mComplicationsAdapter.updateItems(listEntryList);
            mComplicationsAdapter.notifyItemRangeChanged(0, mComplicationsAdapter.getItemCount());
        }

    }

    private class WearComplicationsAdapter extends WearableListView.Adapter {
        private List<BitsConfigListEntry> mItems;
        private final LayoutInflater mInflater;

        public WearComplicationsAdapter(Context context, List<BitsConfigListEntry> items) {
            mInflater = LayoutInflater.from(context);
            mItems = items;
        }

        public void updateItems(List<BitsConfigListEntry> items) {
            mItems = items;
        }


        /**
         * Counts every enabled entry, including the time entry, which is always enabled. For
         * example, time plus six other enabled complications gives 7, so the limit is reached.
         */
        public boolean isMaxNumberOfEntriesSelected() {
            int enabledComplicationCount = 0;

            for (BitsConfigListEntry otherEntry : mItems) {
                if (otherEntry.isEnabled()) {
                    ++enabledComplicationCount;
                }
            }

            return enabledComplicationCount >= 7;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            WearConfigToggleListItemLayout item = (WearConfigToggleListItemLayout) mInflater.inflate(R.layout.wear_config_toggle_item_layout, null);
            item.setOnClickListener(mItemClickListener);

            return new ItemViewHolder(item);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            BitsConfigListEntry itemModel = mItems.get(position);

            // The time row's checkbox is disabled and drawn at half alpha, so the time entry can't
            // be turned off.
            if (itemModel.getComplicationType() == ComplicationType.TIME) {
                itemHolder.mCheckBox.setEnabled(false);
                itemHolder.mCheckBox.setAlpha(0.5f);
            } else {
                itemHolder.mCheckBox.setEnabled(true);

                // Once the limit is reached, unchecked rows are dimmed to 0.5. Checked rows stay
                // at full alpha because they can still be unchecked.
                if (itemModel.isEnabled() || !isMaxNumberOfEntriesSelected()) {
                    itemHolder.mCheckBox.setAlpha(1f);
                    itemHolder.mTextLayout.setAlpha(1f);
                } else {
                    itemHolder.mCheckBox.setAlpha(0.5f);
                    itemHolder.mTextLayout.setAlpha(0.5f);
                }
            }

            // The listener is detached before setChecked so that rebinding a row is not treated as
            // a user toggle, which would push the config again.
            itemHolder.mCheckBox.setOnCheckedChangeListener(null);
            itemHolder.mCheckBox.setChecked(itemModel.isEnabled());
            // mCheckedListener reads this position tag to find the entry in mItems.
            itemHolder.mCheckBox.setTag(position);
            itemHolder.mCheckBox.setOnCheckedChangeListener(mCheckedListener);
            itemHolder.mTitleView.setText(itemModel.getTitle());

            // Configurable rows show their current value and draw the ripple on the text area
            // only. Other rows hide the value and draw the ripple on the whole row.
            if (itemModel.isConfigurable()) {
                itemHolder.mValueView.setVisibility(View.VISIBLE);
                itemHolder.mValueView.setText(((BitsConfigSettingsWearableListEntry) itemModel).getCurrentSettingsValue());

                itemHolder.itemView.setBackground(null);
                itemHolder.mTextLayout.setBackgroundResource(R.drawable.settings_ripple);
            } else {
                itemHolder.mValueView.setVisibility(View.GONE);

                itemHolder.mTextLayout.setBackground(null);
                itemHolder.itemView.setBackgroundResource(R.drawable.settings_ripple);
            }

            // mItemClickListener reads this tag to find the entry.
            itemHolder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        private class ItemViewHolder extends WearableListView.ViewHolder {
            private CheckBox mCheckBox;
            private LinearLayout mTextLayout;
            private TextView mTitleView;
            private TextView mValueView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                mCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                mTextLayout = (LinearLayout) itemView.findViewById(R.id.layout_text);
                mTitleView = (TextView) itemView.findViewById(R.id.textview_title);
                mValueView = (TextView) itemView.findViewById(R.id.textview_value);
            }
        }
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemIndex = (int) v.getTag();

            BitsConfigListEntry listEntry = mComplicationsAdapter.mItems.get(itemIndex);

            // A configurable settings entry opens its own screen. Any other row flips its
            // checkbox, which then runs mCheckedListener.
            if (listEntry.isConfigurable() && listEntry instanceof BitsConfigSettingsListEntry) {
                ((BitsConfigSettingsListEntry) listEntry).showSettings();
            } else {
                CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
                cb.setChecked(!cb.isChecked());
            }
        }
    };


    private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Trying to enable an entry at the limit unchecks it again and shows a toast. That
            // uncheck re-enters this listener with false, and the else branch stores the entry as
            // disabled.
            if (isChecked && mComplicationsAdapter.isMaxNumberOfEntriesSelected()) {
                buttonView.setChecked(false);
                Toast.makeText(WearConfigComplicationsActivity.this, getString(R.string.full_watch_face), Toast.LENGTH_SHORT).show();
            } else {
                int index = (int) buttonView.getTag();
                BitsConfigListEntry listEntry = mComplicationsAdapter.mItems.get(index);

                // The entry changes first. onListEntryChanged then copies the flag onto the model.
                listEntry.setEnabled(isChecked);

                onListEntryChanged(listEntry);
            }
        }
    };

    /**
     * Copies the entry's enabled flag onto every complication model of a matching type. It then
     * rebinds all rows so the dimming is recomputed, writes the whole model to the data item and
     * records a metrics event. Unlike pushSettingsModel, it does not rebuild the entries.
     */
    private void onListEntryChanged(BitsConfigListEntry listEntry) {
        for (BitsComplicationSettingsModel complicationSettings : mSettingsModel.getComplicationSettingsModels()) {
            if (listEntry.isOfType(complicationSettings.getComplicationType())) {
                complicationSettings.setEnabled(listEntry.isEnabled());
            }
        }

        mComplicationsAdapter.notifyItemRangeChanged(0, mComplicationsAdapter.getItemCount());

        DataMap configDataMap = new DataMap();
        BitsDataMapUtility.putSettingsModelToDataMap(mSettingsModel, configDataMap);

        String path = DataApiUtil.addNodeIdToPath(getWearableAPIHelper().getLocalNodeId(),
                getString(R.string.data_path_config_data));
        getWearableAPIHelper().putDataMap(path, configDataMap, null);

        BitsUsageMetricsUtil.getInstance().addMetricsConfigChangedWearableEvent(this,
                getWearableAPIHelper(), configDataMap);
    }

    private void pushSettingsChange(BitsComplicationSettingsModel complicationSettings) {
        // Only a weather change does anything here. Other types go straight on to
        // pushSettingsModel in the caller.
        if (complicationSettings.getComplicationType() == ComplicationType.WEATHER) {
            // Copy the weather settings to the first timezone complication
            for (BitsComplicationSettingsModel complication : mSettingsModel.getComplicationSettingsModels()) {
                if (complication.getComplicationType() == ComplicationType.TIMEZONE) {
                    complication.getSettings().putAll(complicationSettings.getSettings());
                    break;
                }
            }
        }
    }

    private BitsConfigSettingsListEntry.SettingsChangedListener mSettingsChangedListener = new BitsConfigSettingsListEntry.SettingsChangedListener() {
        @Override
        public void onSettingsChanged(BitsComplicationSettingsModel modelToUpdate) {
            // With a null model the copy step is skipped, but the whole model is still pushed.
            if (modelToUpdate != null) {
                pushSettingsChange(modelToUpdate);
            }

            pushSettingsModel();
        }
    };


    /**
     * The key under which onActivityResult reads the value returned by the steps and time zone
     * screens.
     */
    public static final String EXTRA_SETTINGS_VALUE = "extra_value";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that were cancelled, or that arrive before any model has been read, are ignored.
        if (resultCode == Activity.RESULT_OK && mSettingsModel != null) {
            for (BitsComplicationSettingsModel complicationSettings : mSettingsModel.getComplicationSettingsModels()) {
                switch (complicationSettings.getComplicationType()) {
                    case STEPS:
                        // Checking the request code inside each type's case means a result only
                        // changes complications of that type. The result is written into every
                        // model of that type.
                        if (requestCode == 11) {
                            String dataKey = getString(R.string.steps_complication_settings_data_key_goal);

                            String extra = data.getStringExtra(EXTRA_SETTINGS_VALUE);

                            complicationSettings.getSettings().putString(dataKey, extra);
                        }

                        break;

                    case TIMEZONE:
                        if (requestCode == 22) {
                            String dataKey = getString(R.string.timezone_complication_settings_data_key_index);

                            // If the extra is missing, a fixed default index is used. The index is
                            // stored as a double in the settings map.
                            int extra = data.getIntExtra(EXTRA_SETTINGS_VALUE, 92);

                            complicationSettings.getSettings().putDouble(dataKey, extra);
                        }

                        break;

                    case STOCKS:
                        // The stocks screen returns the whole edited model.
                        if (requestCode == 42) {
                            complicationSettings.setSettings(BitsComplicationSettingsModel.fromJson(
                                    data.getStringExtra("extra_settings_model")).getSettings());
                        }

                        break;
                    default:
                        // Not configurable
                }
            }

            // Pushed whenever the result is OK, even if no branch matched its request code.
            pushSettingsModel();
        }
    }

    /**
     * Writes the whole model to this node's config path and rebuilds the list from it. Does
     * nothing before the first model has been read.
     */
    private void pushSettingsModel() {
        if (mSettingsModel != null) {
            DataMap configDataMap = new DataMap();
            BitsDataMapUtility.putSettingsModelToDataMap(mSettingsModel, configDataMap);

            String path = DataApiUtil.addNodeIdToPath(getWearableAPIHelper().getLocalNodeId(),
                    getString(R.string.data_path_config_data));
            getWearableAPIHelper().putDataMap(path, configDataMap, null);

            // Recreate to update UI
            applySettingsModel(mSettingsModel);
        }
    }
}
