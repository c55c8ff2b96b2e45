/*
 * Shows the watch face's complications as a checkbox list that can be reordered by dragging, and
 * reports edits to the hosting BitsConfigActivity. The activity pushes a BitsSettingsModel into
 * applySettingsModel, which builds one entry for time plus one per complication model, sets each
 * entry's order from the model, sorts the entries and hands them to the adapter. Ticking a
 * checkbox goes through mCheckedListener to onListEntryChanged, and a finished drag goes to
 * onOrderChanged. onAttach and onCreateView must both run before applySettingsModel, because it
 * uses mParentActivity and mListView. At most seven entries can be enabled, and the time entry is
 * always one of them.
 */
package com.lanvavik.watchfaces.bits.config;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigListEntry;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigListEntryComparator;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigSettingsListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.settings.StepsSettingsListEntry;
import com.lanvavik.watchfaces.bits.settings.StocksSettingsListEntryCompanion;
import com.lanvavik.watchfaces.bits.settings.TimeSettingsListEntry;
import com.lanvavik.watchfaces.bits.settings.TimeZoneSettingsListEntry;
import com.lanvavik.watchfaces.bits.settings.WeatherSettingsListEntry;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComplicationsSectionFragment extends Fragment implements BitsFragmentCommunicator {
    /**
     * The cap counts every enabled entry, including the time entry that is always enabled, so time
     * plus six others already reaches it.
     */
    private static final int MAX_SELECTED_COMPLICATIONS = 7;

    private BitsConfigActivity mParentActivity              = null;
    private BitsConfigComplicationAdapter mListAdapter               = null;
    private DragListView mListView                          = null;
    private String mTriggerComponent;

    /**
     * One listener is shared by all row checkboxes, and it finds its entry through the tag that
     * onBindViewHolder sets.
     */
    CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            BitsConfigListEntry listEntry = (BitsConfigListEntry) buttonView.getTag();

            // Only a tick is blocked at the cap; an untick always goes through. The toast is not
            // shown for the time entry.
            if (mListAdapter.isMaxNumberOfEntriesSelected() && isChecked) {
                if (listEntry.getComplicationType() != ComplicationType.TIME) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.full_watch_face), Toast.LENGTH_SHORT).show();
                }
                // Rebinding resets each checkbox from its entry's isEnabled, so the rejected tick
                // disappears from the screen.
                mListView.getAdapter().notifyDataSetChanged();
            } else {
                // The entry is updated before the parent is told. All rows are then rebound so
                // each checkbox's enabled state is checked again against the cap; for example, the
                // seventh tick greys out every unticked row.
                listEntry.setEnabled(isChecked);
                mParentActivity.onListEntryChanged(listEntry);
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Only entries that are BitsConfigSettingsListEntry open settings. Any other tagged entry is
     * ignored.
     */
    View.OnClickListener mSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BitsConfigListEntry listEntry = (BitsConfigListEntry) v.getTag();
            if (listEntry instanceof BitsConfigSettingsListEntry) {
                ((BitsConfigSettingsListEntry) listEntry).showSettings();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BitsConfigActivity. The trigger
        // component name is read once here and used up later in applySettingsModel.
        mParentActivity = (BitsConfigActivity) activity;
        mTriggerComponent = mParentActivity.getTriggerComponentName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complications, container, false);

        mListView = (DragListView) rootView.findViewById(R.id.bits_complications_list_view);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // By the time a drop ends, the adapter's item list already holds the new
                // arrangement. Each entry's order is set to its current position, looked up by
                // unique id, and the whole list goes to the parent. For example, dragging the row
                // at position 3 to position 0 gives that entry order 0 and moves the former rows 0
                // to 2 to orders 1 to 3.
                BitsConfigComplicationAdapter adapter = (BitsConfigComplicationAdapter) mListView.getAdapter();
                List<BitsConfigListEntry> itemList = adapter.getItemList();
                for (BitsConfigListEntry listEntry : itemList) {
                    listEntry.setOrder(adapter.getPositionForItemId(listEntry.getUniqueId()));
                }
                mParentActivity.onOrderChanged(itemList);
            }
        });

        return rootView;
    }

    @Override
    public void handleComplicationAction(String action) {
        // Nothing happens before the first applySettingsModel creates the adapter. The action is
        // matched against the entry's enum constant name, and every matching settings entry opens
        // its settings.
        if (action != null && mListAdapter != null) {
            List<BitsConfigListEntry> listEntries = mListAdapter.getItemList();
            for (BitsConfigListEntry listEntry : listEntries) {
                if (listEntry.getComplicationType().name().equals(action) &&
                        listEntry instanceof BitsConfigSettingsListEntry) {
                    BitsConfigSettingsListEntry settingsListEntry = (BitsConfigSettingsListEntry)listEntry;
                    settingsListEntry.showSettings();
                }
            }
        }
    }

    @Override
    public void applySettingsModel(BitsSettingsModel bitsSettingsModel) {
        // The list is rebuilt from scratch on each call: time first, then one entry per
        // complication model in model order.
        List<BitsConfigListEntry> listEntries = new ArrayList<>();
        final TimeSettingsListEntry timeEntry = new TimeSettingsListEntry(mParentActivity,
                bitsSettingsModel,
                mParentActivity.getSettingsChangedListener());
        timeEntry.setEnabled(true); // Time must always be "enabled", so it cannot be disabled.
        listEntries.add(timeEntry);
        for (BitsComplicationSettingsModel complicationModel : bitsSettingsModel.getComplicationSettingsModels()) {
            BitsConfigListEntry listEntry;
            // Weather, steps, time zone and stocks get settings entries wired to the activity's
            // settings-changed listener. Any other type gets a plain entry marked not
            // configurable, which hides its gear icon, and its type is set explicitly.
            switch (complicationModel.getComplicationType()) {
                case WEATHER:
                    listEntry = new WeatherSettingsListEntry(mParentActivity,
                            complicationModel,
                            mParentActivity.getSettingsChangedListener());
                    listEntry.setEnabled(complicationModel.isEnabled());
                    listEntries.add(listEntry);
                    break;
                case STEPS:
                    listEntry = new StepsSettingsListEntry(mParentActivity,
                            complicationModel,
                            mParentActivity.getSettingsChangedListener());
                    listEntry.setEnabled(complicationModel.isEnabled());
                    listEntries.add(listEntry);
                    break;
                case TIMEZONE:
                    listEntry = new TimeZoneSettingsListEntry(mParentActivity,
                            complicationModel,
                            mParentActivity.getSettingsChangedListener());
                    listEntry.setEnabled(complicationModel.isEnabled());
                    listEntries.add(listEntry);
                    break;
                case STOCKS:
                    listEntry = new StocksSettingsListEntryCompanion(mParentActivity,
                            complicationModel,
                            mParentActivity.getSettingsChangedListener());
                    listEntry.setEnabled(complicationModel.isEnabled());
                    listEntries.add(listEntry);
                    break;
                default:
                    listEntry = new BitsConfigListEntry(mParentActivity, complicationModel);
                    listEntry.setEnabled(complicationModel.isEnabled());
                    listEntry.setConfigurable(false);
                    listEntry.setComplicationType(complicationModel.getComplicationType());
                    listEntries.add(listEntry);
                    break;
            }
        }

        for (BitsConfigListEntry listEntry : listEntries) {
            // The model supplies each type's order, so the order stored in the model is applied
            // even before sorting.
            int order = bitsSettingsModel.getComplicationOrder(listEntry.getComplicationType());
            listEntry.setOrder(order);

            if (mTriggerComponent != null && listEntry.getComplicationType().name().equals(mTriggerComponent) &&
                    listEntry instanceof BitsConfigSettingsListEntry) {
                // The trigger is cleared before settings open, so the settings screen it asks for
                // opens only on the first apply that finds a match, not on later re-applies.
                mTriggerComponent = null;
                ((BitsConfigSettingsListEntry)listEntry).showSettings();
            }
        }
        // Entries are sorted before they reach the adapter, so list positions follow
        // BitsConfigListEntryComparator.
        Collections.sort(listEntries, new BitsConfigListEntryComparator());

        // On the first call the adapter is created and attached. Later calls swap the list into
        // the existing adapter. mListAdapter is assigned only in the else branch, so both
        // references are set together.
        if (mListView.getAdapter() != null) {
            mListAdapter.setListEntries(listEntries);
            mListAdapter.notifyDataSetChanged();
        } else {
            // Passing false for dragOnLongPress means a drag starts from the reorder handle id
            // passed here, not from a long press.
            mListAdapter = new BitsConfigComplicationAdapter(false,
                    listEntries,
                    R.id.bits_complication_item_reorder_handle,
                    R.layout.bits_config_item);
            mListView.setAdapter(mListAdapter, true);
            mListView.setCanDragHorizontally(false);
            mListView.setCustomDragItem(new BitsComplicationListDragItem(getActivity(), R.layout.bits_config_item));
        }
    }

    private class BitsConfigComplicationAdapter
            extends DragItemAdapter<BitsConfigListEntry, BitsConfigComplicationAdapter.ComplicationViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;
        private List<BitsConfigListEntry> mListEntries;

        /**
         * Returns null for a null list or an out-of-range position instead of throwing.
         */
        public BitsConfigListEntry getItem(int position) {
            if (mListEntries != null && position < mListEntries.size() && position >= 0) {
                return mListEntries.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids come from each entry's unique id. These stable ids are what getPositionForItemId
            // uses after a drag.
            return mItemList.get(position).getUniqueId();
        }

        public void setListEntries(List<BitsConfigListEntry> listEntries) {
            // Passing the list the adapter already holds does nothing. A different list first
            // clears the current item list, then replaces it.
            if (listEntries != mListEntries) {
                getItemList().clear();

                mListEntries = listEntries;
                setItemList(mListEntries);
            }
        }

        /**
         * Counts enabled entries and compares with >=; for example, time plus six enabled entries
         * gives 7, which returns true.
         */
        public boolean isMaxNumberOfEntriesSelected() {
            int enabledComplicationCount = 0;
            for (BitsConfigListEntry listEntry : mListEntries) {
                if (listEntry.isEnabled()) {
                    enabledComplicationCount++;
                }
            }
            return (enabledComplicationCount >= MAX_SELECTED_COMPLICATIONS);
        }

        public BitsConfigComplicationAdapter(boolean dragOnLongPress, List<BitsConfigListEntry> listEntries, int grabHandleId, int layoutId) {
            super(dragOnLongPress);
            mListEntries = listEntries;
            mGrabHandleId = grabHandleId;
            mLayoutId = layoutId;
            // Stable ids are switched on here, before setAdapter is called in applySettingsModel.
            setHasStableIds(true);
            setItemList(listEntries);
        }

        @Override
        public ComplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ComplicationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ComplicationViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Binding reads the library's mItemList, not mListEntries.
            BitsConfigListEntry listEntry = mItemList.get(position);

            holder.mTitle.setText(listEntry.getTitle());
            if (listEntry.isConfigurable()) {
                holder.mSettingsIcon.setVisibility(View.VISIBLE);
                holder.mSettingsIcon.setOnClickListener(mSettingsClickListener);
            } else {
                holder.mSettingsIcon.setVisibility(View.GONE);
                holder.mSettingsIcon.setOnClickListener(null);
            }

            // The listener is detached before setChecked, so restoring the state on a recycled row
            // does not fire mCheckedListener. At that moment the tag still points at the row's
            // previous entry, so a fired listener would change the wrong entry; the new tag is set
            // only afterwards.
            holder.mCheckbox.setOnCheckedChangeListener(null);
            holder.mCheckbox.setChecked(listEntry.isEnabled());
            holder.mCheckbox.setOnCheckedChangeListener(mCheckedListener);
            holder.mCheckbox.setTag(listEntry);

            // The checkbox is disabled for unticked rows once the cap is reached, and always for
            // the time row. Dimming through alpha is applied only on API 23 and later.
            if ((isMaxNumberOfEntriesSelected() && !listEntry.isEnabled()) ||
                listEntry.getComplicationType() == ComplicationType.TIME) {
                holder.mCheckbox.setEnabled(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.mCheckbox.setAlpha(.3f);
                }
            } else {
                holder.mCheckbox.setEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.mCheckbox.setAlpha(1f);
                }
            }
            // The gear icon carries the entry so the shared mSettingsClickListener can find it.
            holder.mSettingsIcon.setTag(listEntry);
        }

        public class ComplicationViewHolder extends DragItemAdapter<BitsConfigListEntry, ComplicationViewHolder>.ViewHolder {
            public TextView mTitle;
            public View mSettingsIcon;
            public CheckBox mCheckbox;

            public ComplicationViewHolder(final View itemView) {
                // The grab handle id goes to the library holder, which makes that view start a
                // drag.
                super(itemView, mGrabHandleId);
                mTitle = (TextView) itemView.findViewById(R.id.bits_complication_title);
                mSettingsIcon = itemView.findViewById(R.id.bits_complication_settings);
                mCheckbox = (CheckBox) itemView.findViewById(R.id.bits_complication_checkbox);
            }

            @Override
            public void onItemClicked(View view) {
                // Tapping a row toggles its checkbox, so the change goes through mCheckedListener
                // and its cap check.
                mCheckbox.setChecked(!mCheckbox.isChecked());
            }

            @Override
            public boolean onItemLongClicked(View view) {
                // Returning true consumes the long press.
                return true;
            }
        }
    }

    /**
     * Builds the floating view shown while a row is dragged, copying the pressed row's title and
     * tick state onto a raised card with a fixed height.
     */
    private static class BitsComplicationListDragItem extends DragItem {

        private Context mContext = null;

        public BitsComplicationListDragItem(Context context, int layoutId) {
            super(context, layoutId);
            this.mContext = context;
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.bits_complication_title)).getText();
            ((TextView) dragView.findViewById(R.id.bits_complication_title)).setText(text);
            CardView dragCard = (CardView) dragView.findViewById(R.id.bits_complication_item_card_view);
            // The card colour is ARGB white with alpha 0xf0, just short of fully opaque.
            dragCard.setCardBackgroundColor(0xf0ffffff);
            CheckBox checkBox = (CheckBox) dragView.findViewById(R.id.bits_complication_checkbox);
            checkBox.setChecked(((CheckBox) clickedView.findViewById(R.id.bits_complication_checkbox)).isChecked());
            // The dp value is converted to pixels with the display density; for example, 10dp at
            // density 2.0 gives 20px.
            dragCard.setCardElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()));
            final ViewGroup.LayoutParams layoutParams = dragCard.getLayoutParams();
            // At density 2.0, 60dp becomes 120px; the int cast drops any fraction.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());
            layoutParams.height = height;
            dragCard.setLayoutParams(layoutParams);
        }
    }
}
