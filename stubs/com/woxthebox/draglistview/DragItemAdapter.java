// Stand-in for DragListView's DragItemAdapter (the 1.2.x API the code calls; see DragListView).
// It holds the item list that a drag reorders; the row being dragged is bound hidden, since the
// DragItem view stands for it under the finger.
package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mItemList;
    final boolean mDragOnLongPress;
    DragListView mDragListView;
    long mDragItemId = RecyclerView.NO_ID;

    public DragItemAdapter(boolean dragOnLongPress) {
        mDragOnLongPress = dragOnLongPress;
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public List<T> getItemList() {
        return mItemList;
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public int getPositionForItemId(long id) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        boolean dragged = mDragItemId != RecyclerView.NO_ID && getItemId(position) == mDragItemId;
        holder.itemView.setVisibility(dragged ? View.INVISIBLE : View.VISIBLE);
    }

    /** A row: a touch on its handle starts a drag; taps and long presses go to the methods below. */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView, int handleResId) {
            super(itemView);
            itemView.findViewById(handleResId).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mDragListView != null) {
                        mDragListView.startDrag(ViewHolder.this);
                    }
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(view);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onItemLongClicked(view);
                }
            });
        }

        public void onItemClicked(View view) {
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }
    }
}
