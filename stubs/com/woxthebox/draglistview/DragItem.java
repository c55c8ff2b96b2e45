// Stand-in for DragListView's DragItem (the 1.2.x API the code calls; see DragListView): the view,
// inflated from the given layout, that follows the finger while a row is dragged.
package com.woxthebox.draglistview;

import android.content.Context;
import android.view.View;

public class DragItem {

    final View mDragView;

    public DragItem(Context context, int layoutId) {
        mDragView = View.inflate(context, layoutId, null);
    }

    /** Fills the drag view from the row that is picked up. */
    public void onBindDragView(View clickedView, View dragView) {
    }
}
