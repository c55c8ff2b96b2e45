/*
 * Shows a grid with one cell for each pairing of a watch face style with one of its color options,
 * and reports the chosen cell to the hosting BitsConfigActivity. applySettingsModel builds the
 * cells from the model's style DataMap and marks the active pairing as checked. A tap applies that
 * cell's color option to its style and passes the style to onStyleConfigResult. The adapter is
 * attached only on the first apply; later calls build a new list only to find which position to
 * check.
 */
package com.lanvavik.watchfaces.bits.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.bits.BitsCompanionStyleDecorator;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleBuilder;
import com.lanvavik.watchfaces.bits.common.styles.ColorOption;
import com.lanvavik.watchfaces.bits.common.styles.StyleListEntry;

import java.util.ArrayList;
import java.util.List;

public class StylesSectionFragment extends Fragment implements BitsFragmentCommunicator {

    private BitsConfigActivity mParentActivity = null;
    private GridView mGridView = null;

    AdapterView.OnItemClickListener mSettingsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The entry comes from the tag that getView sets. Its color option is written onto the
            // style object itself before the style is handed to the activity.
            StyleListEntry listEntry = (StyleListEntry)view.getTag();
            BitsStyle style = listEntry.getStyle();
            style.setColorOption(listEntry.getColorOption());
            mParentActivity.onStyleConfigResult(style);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BitsConfigActivity.
        mParentActivity = (BitsConfigActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_styles, container, false);

        mGridView = (GridView)rootView.findViewById(R.id.styles_grid_view);
        mGridView.setOnItemClickListener(mSettingsClickListener);

        return rootView;
    }

    @Override
    public void handleComplicationAction(String action) {
        // This fragment can't be configured when the user presses a complication
    }

    @Override
    public void applySettingsModel(BitsSettingsModel bitsSettingsModel) {
        DataMap styles = bitsSettingsModel.getStyleSettings();

        // Cells are built style by style, each followed by its color options; for example, two
        // styles with three options each give six cells in that order.
        List<BitsStyle> bitsStyles = BitsStyleBuilder.createAllStyles(styles);
        List<StyleListEntry> styleListEntries = new ArrayList<>(bitsStyles.size());
        StyleListEntry activeStyle = null;
        for (BitsStyle bitsStyle : bitsStyles) {
            for (ColorOption option : bitsStyle.getColorOptions()) {
                StyleListEntry e = new StyleListEntry(bitsStyle, option);
                styleListEntries.add(e);
                // A cell counts as active only if its style is active, its type matches the
                // model's active style type and its option is active. If several cells match, the
                // last one wins.
                if (bitsStyle.isActive() &&
                        bitsStyle.getStyleType() == bitsSettingsModel.getActiveStyleType() &&
                        bitsStyle.isColorOptionActive(option)) {
                    activeStyle = e;
                }
            }
        }

        // Once set, the adapter keeps the first list, so later model changes do not change the
        // cells shown.
        if (mGridView.getAdapter() == null) {
            mGridView.setAdapter(new StylesAdapter(mParentActivity, styleListEntries));
        }

        // When no cell matches, nothing is checked. Otherwise the position is looked up in the
        // newly built list.
        if (activeStyle != null) {
            int position = styleListEntries.indexOf(activeStyle);
            mGridView.setItemChecked(position, true);
        }
    }

    public class StylesAdapter extends BaseAdapter {
        private Context mContext;
        private final List<StyleListEntry> mStyleListEntries;

        public StylesAdapter(Context context, List<StyleListEntry> styles) {
            mContext = context;
            mStyleListEntries = styles;
        }

        @Override
        public int getCount() {
            return mStyleListEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            StyleListEntry listEntry = mStyleListEntries.get(position);
            BitsStyle style = listEntry.getStyle();

            // Reuse the recycled view when there is one
            View rowView;
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.style_list_item, null);
            } else {
                rowView = convertView;
            }

            TextView label = (TextView) rowView.findViewById(R.id.styles_grid_item_label);
            // getString here is the fragment's own method, so the fragment must be attached when
            // cells are drawn.
            String displayName = getString(style.getDisplayNameResource());
            label.setText(displayName);

            TextView subLabel = (TextView) rowView.findViewById(R.id.styles_grid_item_sub_label);
            String colorDisplayName = getString(listEntry.getColorOption().getDisplayNameResource());
            subLabel.setText(colorDisplayName);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.styles_grid_item_image);
            // The round preview flag is true for any shape other than SQUARE.
            int previewImage = BitsCompanionStyleDecorator.getPreviewImage(listEntry.getColorOption(), mParentActivity.getWatchShape() != WatchShape.SQUARE);
            imageView.setImageResource(previewImage);

            // The tag lets mSettingsClickListener recover this cell's entry.
            rowView.setTag(listEntry);
            return rowView;
        }
    }
}
