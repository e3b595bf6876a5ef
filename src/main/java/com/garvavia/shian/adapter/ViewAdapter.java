/*
 * Pages a fixed list of prebuilt views in a ViewPager and gives each tab a title made of an icon
 * and text. Views are added and removed as pages scroll but stay in list_view, so the same view
 * object comes back. getPageTitle reads tabImg and list_Title at the page index, so both need an
 * entry for every view.
 */
package com.garvavia.shian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

@SuppressWarnings("ALL")
public class ViewAdapter extends PagerAdapter {
    public List<View> list_view;
    private List<String> list_Title;
    private int[] tabImg;
    private Context context;
    public ViewAdapter(Context context,List<View> view,List<String> title,int[] tabImg) {
        list_view = view;
        list_Title = title;
        this.tabImg=tabImg;
        this.context=context;
    }

    @Override
    public int getCount() {
        return list_view.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Added at index 0 and returned as the page key, which isViewFromObject matches by
        // identity.
        container.addView(list_view.get(position), 0);
        return list_view.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(list_view.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Drawable mDrawable = context.getResources().getDrawable(tabImg[position]);
        // An ImageSpan drawable needs bounds to be drawn at a visible size, so its intrinsic size
        // is used.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        SpannableString spannableString = new SpannableString("  " + list_Title.get(position));// 留两个空格位置
        // The icon replaces the first of the two leading spaces: "Home" becomes "  Home", index 0
        // is drawn as the icon, and the second space leaves a gap.
        spannableString.setSpan(new ImageSpan(mDrawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
