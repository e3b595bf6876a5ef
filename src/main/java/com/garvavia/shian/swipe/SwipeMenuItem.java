/*
 * Plain holder for one swipe menu button: its background drawable, width in pixels and icon
 * resource id. The constructor ignores its context, and a width left at 0 gives a button that
 * takes no space.
 */
package com.garvavia.shian.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private Drawable mBackground;
    private int mWidth;
    private int mIcon;

    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int resId) {
        mIcon = resId;
    }
}
