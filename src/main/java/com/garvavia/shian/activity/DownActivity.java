/*
 * Hosts the two-tab download screen: a pager of two fragments with a tab strip bound above it and
 * a back icon that closes the activity. Both fragments are created once in initView and kept in
 * mFragmentCache under keys 0 and 1. The adapter serves them by position, so the key order must
 * match the order of titles.
 */
package com.garvavia.shian.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garvavia.shian.R;
import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.bean.CourseBean;
import com.garvavia.shian.fragment.DownDetailFragment;
import com.garvavia.shian.fragment.DownDoneFragment;
import com.garvavia.shian.widget.MyViewPager;
import com.garvavia.shian.widget.PagerTab_1;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理页面
 */
public class DownActivity extends BaseActivity {

    private MyViewPager mViewPager;
    private PagerTab_1 mTab;
    private CourseBean mcourseBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_down;
    }

    @Override
    public void initView() {
        ((SAApplication) getApplication()).setOpenActivity(this);
        downDoneFragment = new DownDoneFragment();
        downDetailFragment = new DownDetailFragment();
        // Key 0 pairs with the first title and key 1 with the second; Map.get returns null for any
        // position without a key.
        mFragmentCache.put(0, downDoneFragment);
        mFragmentCache.put(1, downDetailFragment);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTab = findViewById(R.id.tab);
        // setViewPager is called after setAdapter, so the pager already has its adapter when the
        // strip is bound.
        mTab.setViewPager(mViewPager);
        mTab.setOnPageChangeListener(new ViewPagerListener());
    }

    class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Field initializers run when the activity is constructed, before initView, so titles and
     * mFragmentCache exist even though they are declared below it.
     */
    private String[] titles = {"课程列表", "正在下载"};
    private Map<Integer, Fragment> mFragmentCache = new HashMap<Integer, Fragment>();
    private DownDoneFragment downDoneFragment;
    private DownDetailFragment downDetailFragment;


    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The page count comes from titles, so a new page needs both a title and a fragment
            // under the next key.
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when that position's fragment is not yet
            // attached, and each time it gets the same cached instance.
            return mFragmentCache.get(position);
        }
    }
}
