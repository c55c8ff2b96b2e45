/*
 * Shows the wear color picker. Once the wearable API connects, it reads the node-scoped config
 * DataMap, turns it into a settings model, expands every style into one list row per color option
 * and scrolls to the active row. A tap applies that row's color to its style, makes the style
 * active, writes the whole model back to the same config path, records a usage event and finishes.
 * mSettingsModel is shared state: applySettingsModel sets it and onStyleConfigResult needs it, and
 * taps can only happen after applySettingsModel has installed the adapter.
 */
package com.lanvavik.watchfaces.bits.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.BitsDataMapUtility;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleBuilder;
import com.lanvavik.watchfaces.bits.common.styles.ColorOption;
import com.lanvavik.watchfaces.bits.common.styles.StyleListEntry;
import com.lanvavik.watchfaces.bits.common.usage.BitsUsageMetricsUtil;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;
import com.lanvavik.watchfaces.bits.config.list.WearConfig2LineListItemLayout;
import com.lanvavik.watchfaces.bits.config.list.WearConfigStandardScrollListener;
import com.lanvavik.watchfaces.common.wearable.config.WearableConfigActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link WearableConfigActivity} that shows a list of all style and color option combinations
 * on the wear device and lets the user pick one.
 */
public class WearConfigColorSelectActivity extends WearableConfigActivity {

    /**
     * Replaced on every config load; the click listener reads its rows to find the tapped entry.
     */
    private WearColorAdapter mColorAdapter;
    private WearableListView mWearableListView;
    /**
     * Stays null until a parsable config arrives.
     */
    private BitsSettingsModel mSettingsModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wear_config_colors);

        TextView headerTextView = (TextView) findViewById(R.id.header);
        headerTextView.setText(R.string.title_activity_wear_config_colors);

        mWearableListView = (WearableListView) findViewById(R.id.wearable_List);
        mWearableListView.setClickListener(mClickListener);
        // The scroll listener gets the header view, so scrolling the list can act on the title.
        mWearableListView.addOnScrollListener(new WearConfigStandardScrollListener(headerTextView));

    }

    @Override
    public void onWearableAPIConnected(GoogleApiClient client) {
        // Config is fetched only after connection, because refreshConfig goes through the wearable
        // API helper for the node id and the data item.
        refreshConfig();
    }

    private void refreshConfig() {
        String configDataPath = DataApiUtil.addNodeIdToPath(getWearableAPIHelper().getLocalNodeId(), getString(R.string.data_path_config_data));

        getWearableAPIHelper().getLocalDataItem(configDataPath, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                // Routes the first fetch through the same override used for config changes, so
                // both are handled alike.
                onConfigurationChanged(dataMap);
            }
        });
    }

    @Override
    public void onConfigurationChanged(DataMap configDataMap) {
        BitsSettingsModel settingsModel = BitsDataMapUtility.getModelFromDataMap(configDataMap);

        // When no model can be built from the DataMap, the current list and mSettingsModel are
        // left as they were.
        if(settingsModel != null) {
            applySettingsModel(settingsModel);
        }

    }

    private void applySettingsModel(BitsSettingsModel settingsModel) {

        mSettingsModel = settingsModel;

        List<BitsStyle> allStyles = BitsStyleBuilder.createAllStyles(settingsModel.getStyleSettings());

        // Sized by style count, but it grows, since each style contributes one row per color
        // option; for example, 3 styles with 8 colors each give 24 rows.
        List<StyleListEntry> styles = new ArrayList<>(allStyles.size());
        StyleListEntry selectedStyle = null;
        for(BitsStyle style: allStyles) {
            for(ColorOption colorOption : style.getColorOptions()) {
                StyleListEntry item = new StyleListEntry(style, colorOption);
                styles.add(item);

                // A row is preselected only when its style is active, matches the model's active
                // style type and has this color active; if several rows match, the last one in
                // list order wins.
                if(style.isActive() && style.getStyleType() == settingsModel.getActiveStyleType()
                        && style.isColorOptionActive(colorOption)) {
                    selectedStyle = item;
                }
            }
        }

        // A fresh adapter replaces the old one, which drops any previous rows rather than merging
        // them.
        mColorAdapter = new WearColorAdapter(this, styles);
        mWearableListView.setAdapter(mColorAdapter);

        if(selectedStyle != null) {
            // selectedStyle is the same object that was added to styles, so indexOf finds its row.
            int index = styles.indexOf(selectedStyle);
            mWearableListView.scrollToPosition(index);
        }
    }

    /**
     * Makes the given style the active one, stores the updated settings model in the config
     * DataMap and closes the activity.
     * @param newConfigStyle incoming style object with potentially new model values
     */
    public void onStyleConfigResult(BitsStyle newConfigStyle) {
        // Both model updates must happen before the DataMap is built below, or the stored config
        // would miss the new active style or its values.
        mSettingsModel.setActiveStyleType(newConfigStyle.getStyleType());
        newConfigStyle.mergeToModel(mSettingsModel.getStyleSettings());

        DataMap config = new DataMap();
        BitsDataMapUtility.putSettingsModelToDataMap(mSettingsModel, config);

        String configDataPath = DataApiUtil.addNodeIdToPath(
                getWearableAPIHelper().getLocalNodeId(), getString(R.string.data_path_config_data));

        // Written to the same node-scoped path that refreshConfig reads, so the next load reflects
        // this choice.
        getWearableAPIHelper().putDataMap(configDataPath, config, null);

        // Send Usage Metrics request
        BitsUsageMetricsUtil.getInstance().addMetricsConfigChangedWearableEvent(this, getWearableAPIHelper(), config);

        setResult(Activity.RESULT_OK, null);
        // Zero resource ids request no transition animation.
        overridePendingTransition(0, 0);
        finish();
    }

    private WearableListView.ClickListener mClickListener = new WearableListView.ClickListener() {
        @Override
        public void onClick(WearableListView.ViewHolder viewHolder) {

            // The view holder's position indexes the same list the adapter was built from, so it
            // maps to the tapped entry.
            StyleListEntry styleListEntry = mColorAdapter.mItems.get(viewHolder.getPosition());

            BitsStyle style = styleListEntry.getStyle();

            // Rows of one style share a single BitsStyle object, so this sets the color on the
            // object all those rows reference before it is saved.
            style.setColorOption(styleListEntry.getColorOption());

            WearConfigColorSelectActivity.this.onStyleConfigResult(style);
        }

        @Override
        public void onTopEmptyRegionClick() {

        }
    };

    /**
     * Inflates two-line rows with a circled preview image, binding the style name, the color name
     * and the preview from each StyleListEntry.
     */
    private static class WearColorAdapter extends WearableListView.Adapter {
        private List<StyleListEntry> mItems;
        private final LayoutInflater mInflater;


        public WearColorAdapter(Context context, List<StyleListEntry> items) {
            mInflater = LayoutInflater.from(context);
            mItems = items;
        }

        // Create new views for list items
        // (invoked by the WearableListView's layout manager)
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate our custom layout list item
            ItemViewHolder itemLayoutHolder = new ItemViewHolder(mInflater.inflate(R.layout.wear_config_2l_item_layout, null));
            WearConfig2LineListItemLayout itemLayoutView = (WearConfig2LineListItemLayout) itemLayoutHolder.itemView;
            itemLayoutView.setSelectedCircleScale(1f);
            // The row under the list's focus shows its circle at full size and other rows at 80
            // percent.
            itemLayoutView.setUnselectedCircleScale(0.8f);
            return itemLayoutHolder;
        }

        // Replace the contents of a list item
        // Instead of creating new views, the list tries to recycle existing ones
        // (invoked by the WearableListView's layout manager)
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {

            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            StyleListEntry model = mItems.get(position);
            ColorOption colorOption = model.getColorOption();
            // A row with no color option gets no image or text set here.
            if (colorOption != null) {

                TextView textViewLine1 = itemHolder.mTextViewLine1;
                TextView textViewLine2 = itemHolder.mTextViewLine2;
                CircledImageView circledImageView = itemHolder.mCircledImageView;

                // Always asks for the round preview, whatever the screen shape; today both tables
                // return the same drawable anyway.
                int drawableResource = BitsWearableStyleDecorator.getPreviewImage(colorOption, true);
                circledImageView.setImageResource(drawableResource);

                // Line one shows the style name only when the entry has a style, while line two
                // always shows the color name.
                if(model.getStyle() != null) {
                    textViewLine1.setText(model.getStyle().getDisplayNameResource());
                }

                textViewLine2.setText(colorOption.getDisplayNameResource());


            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Looks up the three child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        private static class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView mTextViewLine1;
            private TextView mTextViewLine2;
            private CircledImageView mCircledImageView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // find the views within the custom item's layout
                mCircledImageView = (CircledImageView) itemView.findViewById(R.id.circle);
                mTextViewLine1 = (TextView) itemView.findViewById(R.id.line1);
                mTextViewLine2 = (TextView) itemView.findViewById(R.id.line2);
            }
        }
    }
}
