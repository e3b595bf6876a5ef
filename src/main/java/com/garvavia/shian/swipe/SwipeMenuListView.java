/*
 * A ListView whose rows slide sideways to reveal menu buttons. setAdapter wraps the adapter in
 * MenuAdapter, which builds each row as a MenuRow: the adapter's view as child 0, then one
 * ImageView per SwipeMenuItem laid out beyond the right edge. Touch handling decides once per
 * gesture whether it is horizontal. If it is, the list's own handling is cancelled, and the
 * touched row scrolls with the finger, then snaps open or closed on release. Only one row stays
 * open. A creator must be set before rows are built, and a listener before a button is tapped.
 */
package com.garvavia.shian.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows slide open on a horizontal swipe to show the menu items made by the
 * SwipeMenuCreator. Each row is the adapter's view wrapped in a MenuRow.
 */
public class SwipeMenuListView extends ListView {
    private static final int DIR_NONE = 0;
    private static final int DIR_HORIZONTAL = 1;
    private static final int DIR_VERTICAL = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Distance in pixels a finger must move before a gesture counts as a swipe or a scroll.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The direction chosen for the current gesture; reset to DIR_NONE on each ACTION_DOWN.
     */
    private int mDirection;
    /**
     * Row scroll offset at touch down, so dragging a row that is already open continues from its
     * open position.
     */
    private int mStartScroll;
    /**
     * mTouchRow is the row under the finger in this gesture; mOpenRow is the row left open by an
     * earlier gesture.
     */
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so each row view the list shows is a MenuRow.
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDirection = DIR_NONE;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position gives the child index; touching empty space or a view that is not a MenuRow
            // leaves mTouchRow null.
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
            // Touching another row or empty space snaps the open row shut at once.
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.scrollTo(0, 0);
                mOpenRow = null;
            }
            mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Down events, and gestures not judged horizontal, get normal ListView scrolling and
        // clicks.
        if (action == MotionEvent.ACTION_DOWN || !isHorizontal(ev)) {
            return super.onTouchEvent(ev);
        }
        // mTouchRow is non-null here, because isHorizontal only reports horizontal when a row was
        // touched.
        int menuWidth = mTouchRow.getMenuWidth();
        if (action == MotionEvent.ACTION_MOVE) {
            // Moving left increases the scroll. Starting at 0 with the finger down at x=300 and
            // now at x=180 gives 120; clamped to 0..menuWidth, a 200 px menu shows 120 px of
            // buttons.
            int x = (int) (mStartScroll + mDownX - ev.getX());
            mTouchRow.scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release the row opens past the halfway point: with a 200 px menu, a scroll of 120
            // opens fully to 200, while 80 closes it.
            boolean open = mTouchRow.getScrollX() > menuWidth / 2;
            mTouchRow.scrollTo(open ? menuWidth : 0, 0);
            mOpenRow = open ? mTouchRow : null;
        }
        return true;
    }

    /** Decides once per gesture; a horizontal swipe cancels the list's own press and scroll. */
    private boolean isHorizontal(MotionEvent ev) {
        // Decided only once per gesture. Horizontal needs a touched row and a sideways distance
        // beyond the slop that exceeds the vertical distance; with a slop of 8, dx 20 and dy 5 is
        // horizontal. Until the slop is passed, no direction is chosen.
        if (mDirection == DIR_NONE) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            if (mTouchRow != null && dx > mTouchSlop && dx > dy) {
                mDirection = DIR_HORIZONTAL;
                // A copy of the event turned into ACTION_CANCEL makes ListView drop its pending
                // press and long press; the copy is then recycled.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            } else if (dy > mTouchSlop) {
                mDirection = DIR_VERTICAL;
            }
        }
        return mDirection == DIR_HORIZONTAL;
    }

    private class MenuRow extends ViewGroup {
        /**
         * Adapter position of the current content, updated on every bind and reported when a
         * button is clicked.
         */
        private int mPosition;

        /**
         * Child 0 is the content. Each item becomes an ImageView with its background, a centred
         * icon, its own width and full row height.
         */
        MenuRow(View content, final SwipeMenu menu) {
            super(menu.getContext());
            addView(content);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView icon = new ImageView(getContext());
                icon.setBackgroundDrawable(item.getBackground());
                icon.setImageResource(item.getIcon());
                icon.setScaleType(ImageView.ScaleType.CENTER);
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes before the click is reported with the row position, the
                        // menu and the item's index in add order.
                        scrollTo(0, 0);
                        mOpenRow = null;
                        mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index);
                    }
                });
                addView(icon, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Sums the declared widths of the buttons (children from index 1); two 180 px buttons give
         * 360, the largest scroll.
         */
        int getMenuWidth() {
            int width = 0;
            for (int i = 1; i < getChildCount(); i++) {
                width += getChildAt(i).getLayoutParams().width;
            }
            return width;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            View content = getChildAt(0);
            // The content gets exactly the row's width and sizes its own height; the row takes
            // that height, and each button is forced to it at the item's width.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getChildAt(i).getLayoutParams().width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The content fills the visible bounds, and the buttons sit side by side starting at
            // the right edge, off screen until the row scrolls; with a width of 1080 and two 180
            // px buttons, they span 1080 to 1260 and 1260 to 1440.
            int x = r - l;
            getChildAt(0).layout(0, 0, x, b - t);
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(x, 0, x + child.getMeasuredWidth(), b - t);
                x += child.getMeasuredWidth();
            }
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is always a MenuRow because this adapter created it. The creator
            // runs only for new rows, so a reused row keeps the menu it was built with.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                mMenuCreator.create(menu);
                row = new MenuRow(mAdapter.getView(position, null, parent), menu);
            } else {
                // The old content is passed to the wrapped adapter as convertView; if a different
                // view comes back, it replaces child 0 and the buttons stay.
                View content = mAdapter.getView(position, row.getChildAt(0), parent);
                if (content != row.getChildAt(0)) {
                    row.removeViewAt(0);
                    row.addView(content, 0);
                }
                // Resets the scroll so that a reused row that was open does not appear open for
                // another item.
                row.scrollTo(0, 0);
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        /**
         * This and the methods below delegate to the wrapped adapter, so enabled state, counts,
         * ids, view types and data-change notices stay the same.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * Receives the row's adapter position, that row's menu and the tapped item's index in add
         * order.
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
