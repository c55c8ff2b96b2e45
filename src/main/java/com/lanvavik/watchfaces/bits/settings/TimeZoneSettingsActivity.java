package com.lanvavik.watchfaces.bits.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity to set settings for the time zone complication: the user picks one time zone
 * from a grouped list, and the edited settings model is returned as the result.
 */
public class TimeZoneSettingsActivity extends Activity
{
    private ExpandableListView mList;
    private ExpandableListAdapter mAdapter;

    /**
     * Group titles in the order they first appear in the time zone array; a title's position here
     * is its group position in the list.
     */
    private List<String> mGroups = new ArrayList<>();
    /**
     * Item titles per group, keyed by group title. The stored selection is the flat index over all
     * groups taken in mGroups order.
     */
    private HashMap<String, List<String>> mItems = new HashMap<>();

    private String mDataKey;
    private int mCurrentTimeZoneIndex;
    private BitsComplicationSettingsModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timezone_settings);

        if (getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        try
        {
            // The model travels as JSON in "extra_settings_model"; the same key carries the edited
            // model back in the result.
            mModel = BitsComplicationSettingsModel.fromJson(getIntent().getStringExtra("extra_settings_model"));
        }
        catch (NullPointerException e)
        {
            // without a settings model there is nothing to edit, so we just stop the activity.
            Log.w(TimeZoneSettingsActivity.class.getSimpleName(), "No BitsComplicationSettingsModel in the Intent.");
            finish();
            return;
        }

        // This has to run before the adapter is built, because the adapter keeps these same list
        // and map instances rather than copies.
        createListItems();

        mDataKey=getString(R.string.timezone_complication_settings_data_key_index);
        // The stored index is read as a double and truncated to int; 92 is used when the model
        // holds no value for the key. The watch's region screen sends a region and no model.
        if (mModel != null)
        {
            mCurrentTimeZoneIndex = (int)mModel.getSettings().getDouble(mDataKey, 92.0d);
        }

        mList = (ExpandableListView) findViewById(R.id.timezone_settings_list);
        mAdapter = new ExpandableListAdapter(this, mGroups, mItems);

        mList.setAdapter(mAdapter);
        if (getIntent().hasExtra("extra.region"))
        {
            mList.expandGroup(0);
        }

        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // The watch's region screen gets the city back and finds its entry itself.
                if (getIntent().hasExtra("extra.region"))
                {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("extra.city", (String) mAdapter.getChild(groupPosition, childPosition)));
                    finish();
                    return true;
                }

                // compute the overall index of the selected time zone from the group and child positions
                // in the list and set it in the model
                int index = childPosition;

                // Example: for groups of 3 and 5 items, tapping child 2 of group 2 gives 3 + 5 + 2
                // = 10.
                for (int i = 0; i < groupPosition; i++)
                {
                    index += mItems.get(mGroups.get(i)).size();
                }

                mModel.getSettings().putInt(mDataKey, index);

                Intent i = new Intent();
                i.putExtra("extra_settings_model", mModel.toJson());
                // The complication type is passed back unchanged from the launching intent.
                i.putExtra("extra_type", getIntent().getSerializableExtra("extra_type"));

                setResult(Activity.RESULT_OK, i);
                finish();

                return true;
            }
        });

        // prepare the location in the list for the indicators (using left and right for RTL compat.)
        mList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // The listener removes itself on its first call, so the bounds are set once
                    // from the first measured width. The new method name only exists from API 16.
                    mList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    mList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int width = mList.getWidth();
                // The indicator sits between 50dp and 10dp from the right edge. Example: width
                // 320px at density 2.0 gives left 220 and right 300.
                int left = width - GetPixelFromDips(50);
                int right = width - GetPixelFromDips(10);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    // Relative bounds (API 18+) follow the layout direction; older versions only
                    // accept absolute left and right.
                    mList.setIndicatorBoundsRelative(left, right);
                }
                else
                {
                    mList.setIndicatorBounds(left, right);
                }

            }
        });
    }

    /**
     * Regarding dpi and pixel: <a href="https://developer.android.com/guide/practices/screens_support.html#dips-pels">https://developer.android.com/guide/practices/screens_support.html#dips-pels</a>
     *
     * @param dips the UI size of the screen item which needs to be converted.
     * @return the corresponding screen size.
     */
    public int GetPixelFromDips(float dips)
    {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Child ids are only child positions and repeat across groups, which is why hasStableIds
     * returns false.
     */
    private class ExpandableListAdapter extends BaseExpandableListAdapter
    {

        private Context mContext;
        private List<String> mGroups;
        private HashMap<String, List<String>> mItems;

        /**
         * Constructor for creating new list.
         *
         * @param context Context of the calling activity
         * @param groups  The list group headers.
         * @param items   The elements for the list.
         */
        public ExpandableListAdapter(Context context, List<String> groups, HashMap<String, List<String>> items)
        {
            mContext = context;
            mGroups = groups;
            mItems = items;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Every group in mGroups has an entry in mItems, set up by createListItems, so the map
            // lookup finds a list.
            return mItems.get(mGroups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.timezone_settings_list_item, null);
            }

            String itemTitle = (String) getChild(groupPosition, childPosition);

            TextView textView = (TextView) convertView.findViewById(R.id.timezone_settings_list_item_title);
            textView.setText(itemTitle);

            View divider = convertView.findViewById(R.id.divider_bottom);

            // Views are recycled, so the divider state is set on every bind; only a group's last
            // child shows it.
            divider.setVisibility((isLastChild ? View.VISIBLE : View.GONE));

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return mItems.get(mGroups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return mGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return mGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.timezone_settings_list_group, null);
            }

            String groupTitle = (String) getGroup(groupPosition);
            TextView textView = (TextView) convertView.findViewById(R.id.timezone_settings_list_group_title);
            textView.setText(groupTitle);

            View divider = convertView.findViewById(R.id.divider_top);

            // The expanded look is a top divider and a blue title, the collapsed look is black
            // text. Both are set every time because views are reused.
            divider.setVisibility((isExpanded ? View.VISIBLE : View.GONE));
            textView.setTextColor(isExpanded ? 0xFF0091EA : Color.BLACK);

            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }
    }

    /**
     * Each array entry is split on '|' and needs at least three parts: part 0 is the group, part 2
     * the item title. Entries of one group must be adjacent, or the flat index no longer matches
     * the array order.
     */
    private void createListItems()
    {
        String[] timeZones = getApplicationContext().getResources().getStringArray(R.array.time_zones_to_regions);

        // we now create the grouped items list from the above array ('|' is the delimiter):
        // each entry holds the group in its first part and the item title in its third part,
        // entries of the same group follow each other
        List<String> tempItems = new ArrayList<>();

        // use an emtpy group by default
        String currentGroup = "";

        // The watch's region screen asks for the cities of one region only.
        String region = getIntent().getStringExtra("extra.region");

        for (String s : timeZones)
        {
            String[] parts = s.split("\\|");
            if (region != null && !region.equals(parts[0]))
            {
                continue;
            }

            // The empty check skips storing before the first group, when nothing has been
            // collected yet.
            if (!parts[0].equals(currentGroup) && !"".equals(currentGroup))
            {
                // when we find a new group, then add the previous group to the list
                // so that we can continue with the next group
                mItems.put(currentGroup, tempItems);
                tempItems = new ArrayList<>();
            }

            if (!parts[0].equals(currentGroup))
            {
                // set the current group
                currentGroup = parts[0];
                mGroups.add(currentGroup);
            }

            // add a list item for the current group
            tempItems.add(parts[2]);
        }

        // add the last group
        mItems.put(currentGroup, tempItems);
    }

    @Override
    public boolean onNavigateUp()
    {
        finish();

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back first collapses any expanded groups; the activity only closes when none was
        // expanded.
        boolean groupsCollapsed = false;

        // collapse expanded groups before we close the activity
        for (int i = 0; i < mList.getCount(); i++)
        {
            if (mList.isGroupExpanded(i))
            {
                mList.collapseGroup(i);
                groupsCollapsed = true;
            }
        }

        if (!groupsCollapsed)
        {
            super.onBackPressed();
        }
    }

    /**
     * This finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void cancelTimezone(View view)
    {
        finish();
    }
}
