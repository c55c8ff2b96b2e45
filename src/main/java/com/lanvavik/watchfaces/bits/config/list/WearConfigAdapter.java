package com.lanvavik.watchfaces.bits.config.list;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigListItemViewHolder;

import java.util.List;

/**
 * Shows one row per {@link WearConfigListItemModel}, in list order: its icon in the circle, its
 * title beside it, and the circle in its background color when it has one.
 */
public class WearConfigAdapter extends WearableListView.Adapter {

	/**
	 * The layout inflater.
	 */
	private final LayoutInflater mInflater;

	/**
	 * The list item models.
	 */
	private final List<WearConfigListItemModel> mItems;

	/**
	 * Instantiates a new wear config adapter.
	 *
	 * @param context the context
	 * @param items   the list item models
	 */
	public WearConfigAdapter(final Context context, final List<WearConfigListItemModel> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	/**
	 * On create view holder.
	 */
	@Override
	public WearableListView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return new ConfigListItemViewHolder(mInflater.inflate(R.layout.wear_config_item_layout, parent, false),
				R.id.circle, R.id.name);
	}

	/**
	 * On bind view holder.
	 */
	@Override
	public void onBindViewHolder(final WearableListView.ViewHolder holder, final int position) {
		WearConfigListItemModel item = mItems.get(position);

		CircledImageView circle = (CircledImageView) holder.itemView.findViewById(R.id.circle);
		circle.setImageResource(item.getIconResourceId());
		if (item.getBackgroundColor() != null) {
			circle.setCircleColor(item.getBackgroundColor());
		}

		((TextView) holder.itemView.findViewById(R.id.name)).setText(item.getTitleResourceId());
	}

	/**
	 * Gets the item count.
	 */
	@Override
	public int getItemCount() {
		return mItems.size();
	}
}
