// Stand-in for the Wear support library's WearableListView (not served), on support-v7
// RecyclerView: a vertical list padded so that its first and last items can sit in the middle,
// snapping the nearest item to the middle when a scroll ends. Rows whose view implements
// OnCenterProximityListener hear when they become or stop being the central item (animate false
// for a row's first state). A tap on the central item goes to the ClickListener, a tap on another
// item scrolls it to the middle, and a tap above the items in the top third is a top empty region
// click; rows keep their own click listeners. Scrolls are reported to the OnScrollListeners.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();
    /** What each row's view was last told: true central, false not. */
    private final Map<View, Boolean> mToldCentral = new WeakHashMap<View, Boolean>();
    private ClickListener mClickListener;
    private int mCentralPosition = NO_POSITION;
    private float mDownX;
    private float mDownY;
    private boolean mInLayout;
    /** The position last asked for, kept until a layout with the centring padding. */
    private int mAskedPosition = NO_POSITION;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows inflated without a parent span the list's width.
                return new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        });
        setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(this);
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownX = event.getX();
                    mDownY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < touchSlop) {
                    onTap(event.getX(), event.getY());
                }
                return false;
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    /** Brings the item at that position to the middle. */
    @Override
    public void scrollToPosition(int position) {
        mAskedPosition = position;
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    private void onTap(float x, float y) {
        View child = findChildViewUnder(x, y);
        if (child == null) {
            if (y < getHeight() / 3f && mClickListener != null) {
                mClickListener.onTopEmptyRegionClick();
            }
        } else if (getChildAdapterPosition(child) == mCentralPosition) {
            if (mClickListener != null) {
                mClickListener.onClick((ViewHolder) getChildViewHolder(child));
            }
        } else {
            smoothScrollBy(0, (child.getTop() + child.getBottom()) / 2 - getHeight() / 2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mInLayout = true;
        super.onLayout(changed, left, top, right, bottom);
        View child = getChildAt(0);
        int padding = child == null ? 0 : Math.max(0, (getHeight() - child.getHeight()) / 2);
        if (child != null && (padding != getPaddingTop() || padding != getPaddingBottom())) {
            // Lay out again with the item asked for, else the one that stood first (at the old
            // padding), first at the new one.
            int first = mAskedPosition != NO_POSITION ? mAskedPosition
                    : ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            scrollToPosition(first);
            super.onLayout(changed, left, top, right, bottom);
        }
        if (child != null) {
            mAskedPosition = NO_POSITION;
        }
        mInLayout = false;
        updateCentralItem();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        for (OnScrollListener listener : mScrollListeners) {
            listener.onAbsoluteScrollChange(computeVerticalScrollOffset());
            listener.onScroll(dy);
        }
        if (!mInLayout) {
            updateCentralItem();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        for (OnScrollListener listener : mScrollListeners) {
            listener.onScrollStateChanged(state);
        }
    }

    private void updateCentralItem() {
        View central = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - getHeight() / 2);
            if (distance < bestDistance) {
                bestDistance = distance;
                central = child;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isCentral = child == central;
            Boolean told = mToldCentral.put(child, isCentral);
            if (child instanceof OnCenterProximityListener && (told == null || told != isCentral)) {
                if (isCentral) {
                    ((OnCenterProximityListener) child).onCenterPosition(told != null);
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(told != null);
                }
            }
        }
        int position = central == null ? NO_POSITION : getChildAdapterPosition(central);
        if (position != mCentralPosition) {
            mCentralPosition = position;
            for (OnScrollListener listener : mScrollListeners) {
                listener.onCentralPositionChanged(position);
            }
        }
    }
}
