/*
 * Builds a row of clickable title tabs from a ViewPager's adapter and keeps the highlight in step
 * with the pager. Clicking a tab sets the pager's current item. When the pager selects a page, the
 * tabs are recoloured and the chosen one is scrolled toward the centre. All three page callbacks
 * are then passed on to one optional listener.
 */
package com.garvavia.shian.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.shian.R;

/** Tab strip over a ViewPager: one TextView per page, the current one highlighted. */
public class PagerTab_1 extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Holds the tab TextViews in page order, so a child's index equals its page index.
     */
    private LinearLayout mTabs;
    private ViewPager.OnPageChangeListener mListener;

    public PagerTab_1(Context context) {
        this(context, null);
    }

    public PagerTab_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the tab row to at least the strip's width, and the zero-width,
        // weight-1 tabs share that width equally.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager must already have an adapter. Old tabs are removed first, so each call rebuilds
     * the tabs from the adapter's current count and titles.
     */
    public void setViewPager(final ViewPager pager) {
        mTabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(this);
        // Highlights the pager's current page right away, before any page change event arrives.
        select(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.common_select_color : R.color.common_unselect_color));
        }
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            // Centres the tab. With left 300, width 100 and strip width 400, the target is 300 -
            // 150 = 150. A position with no tab gives null, and nothing scrolls.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
