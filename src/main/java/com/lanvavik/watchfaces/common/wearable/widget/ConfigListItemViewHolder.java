/*
 * Looks up a settings list row's circle image view and name view once, by the ids the caller
 * passes, when the holder is built; a cast throws ClassCastException if an id names a view of
 * another type.
 */
package com.lanvavik.watchfaces.common.wearable.widget;

import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

/**
 * Holds a settings list row made of a circle image and a name.
 */
public class ConfigListItemViewHolder extends WearableListView.ViewHolder {

    private final CircledImageView mCircleView;
    private final TextView mNameView;

    public ConfigListItemViewHolder(View itemView, int circleViewId, int nameViewId) {
        super(itemView);
        mCircleView = (CircledImageView) itemView.findViewById(circleViewId);
        mNameView = (TextView) itemView.findViewById(nameViewId);
    }
}
