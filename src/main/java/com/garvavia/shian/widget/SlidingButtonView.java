/*
 * Tells the listener about each down and move before normal scrolling. On release it replaces the
 * scroll view's own release handling with a snap to fully open or fully closed, and tells the
 * listener when it opens. closeMenu lets other code scroll the row back.
 */
package com.garvavia.shian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Row whose single child is a horizontal LinearLayout: content first, then a button that a
 * finger drag reveals. On release it snaps open when dragged over half the button width.
 */
public class SlidingButtonView extends HorizontalScrollView {
    private IonSlidingButtonListener mListener;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // mListener must be set before the first touch, because it is called here without a
            // null check.
            mListener.onDownOrMove(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(ev);
        }
        // end the drag without a fling, then snap
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        int buttonWidth = getButtonWidth();
        // With a 120 px button, scrollX 61 opens and scrollX 60 closes; the threshold is button
        // width / 2 in integer math.
        if (getScrollX() > buttonWidth / 2) {
            smoothScrollTo(buttonWidth, 0);
            mListener.onMenuIsOpen(this);
        } else {
            smoothScrollTo(0, 0);
        }
        // Returns true to consume the release after the snap has been started.
        return true;
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
    }

    private int getButtonWidth() {
        ViewGroup row = (ViewGroup) getChildAt(0);
        // The button is taken to be the last child of the row.
        return row.getChildAt(row.getChildCount() - 1).getWidth();
    }

    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(SlidingButtonView slidingButtonView);
    }
}
