// Stand-in for DragListView (com.woxthebox:draglistview at the 1.2.x API the code compiles against;
// only 1.7.3, which needs AndroidX and has another API, is served). A support-v7 RecyclerView with
// an ItemTouchHelper: a touch on a row's handle (or a long press, if the adapter asks) picks the
// row up; moving it reorders the adapter's item list; the DragItem's view is shown under the finger
// in the row's place; the listener hears when the drag starts and where it ended.
package com.woxthebox.draglistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    private final RecyclerView mRecyclerView;
    private final ItemTouchHelper mItemTouchHelper;
    private DragListListener mDragListListener;
    private DragItem mDragItem;
    private boolean mCanDragHorizontally = true;
    private int mDragStartPosition = RecyclerView.NO_POSITION;
    private float mTouchX;
    private float mTouchY;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mItemTouchHelper = new ItemTouchHelper(new DragCallback());
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setDragListListener(DragListListener listener) {
        mDragListListener = listener;
    }

    public void setAdapter(DragItemAdapter adapter, boolean hasFixedItemSize) {
        adapter.mDragListView = this;
        mRecyclerView.setHasFixedSize(hasFixedItemSize);
        mRecyclerView.setAdapter(adapter);
    }

    public DragItemAdapter getAdapter() {
        return (DragItemAdapter) mRecyclerView.getAdapter();
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        mCanDragHorizontally = canDragHorizontally;
    }

    public void setCustomDragItem(DragItem dragItem) {
        if (mDragItem != null) {
            removeView(mDragItem.mDragView);
        }
        mDragItem = dragItem;
        addView(dragItem.mDragView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dragItem.mDragView.setVisibility(GONE);
    }

    void startDrag(RecyclerView.ViewHolder holder) {
        mItemTouchHelper.startDrag(holder);
    }

    /** Keeps the drag view under the finger, at the offset where the row was picked up. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mDragItem != null && mDragItem.mDragView.getVisibility() == VISIBLE) {
            if (mCanDragHorizontally) {
                mDragItem.mDragView.setX(mDragItem.mDragView.getX() + event.getX() - mTouchX);
            }
            mDragItem.mDragView.setY(mDragItem.mDragView.getY() + event.getY() - mTouchY);
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            int directions = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if (mCanDragHorizontally) {
                directions |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(directions, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return getAdapter().mDragOnLongPress;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            int from = holder.getAdapterPosition();
            int to = target.getAdapterPosition();
            DragItemAdapter<Object, ?> adapter = getAdapter();
            adapter.mItemList.add(to, adapter.mItemList.remove(from));
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (holder == null || actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
                return;
            }
            mDragStartPosition = holder.getAdapterPosition();
            getAdapter().mDragItemId = holder.getItemId();
            if (mDragItem != null) {
                View dragView = mDragItem.mDragView;
                mDragItem.onBindDragView(holder.itemView, dragView);
                dragView.setX(mRecyclerView.getLeft() + holder.itemView.getLeft());
                dragView.setY(mRecyclerView.getTop() + holder.itemView.getTop());
                dragView.setVisibility(VISIBLE);
                holder.itemView.setVisibility(INVISIBLE);
            }
            if (mDragListListener != null) {
                mDragListListener.onItemDragStarted(mDragStartPosition);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            if (mDragStartPosition == RecyclerView.NO_POSITION) {
                return; // the re-attach below clears a drop that has already ended
            }
            getAdapter().mDragItemId = RecyclerView.NO_ID;
            holder.itemView.setVisibility(VISIBLE);
            if (mDragItem != null) {
                mDragItem.mDragView.setVisibility(GONE);
            }
            int from = mDragStartPosition;
            mDragStartPosition = RecyclerView.NO_POSITION;
            if (mDragListListener != null) {
                mDragListListener.onItemDragEnded(from, holder.getAdapterPosition());
            }
            // ItemTouchHelper forgets a finished drop animation only when the list draws again; a
            // list that is not drawn (as on the test host) would pick that row up on its next touch.
            post(new Runnable() {
                @Override
                public void run() {
                    mItemTouchHelper.attachToRecyclerView(null);
                    mItemTouchHelper.attachToRecyclerView(mRecyclerView);
                }
            });
        }
    }
}
