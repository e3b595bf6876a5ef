/*
 * Loads an image from a URL into a view through Glide, using the context given when the loader was
 * built.
 */
package com.garvavia.shian.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads network images into views through Glide. */
public class ImageLoader {
    private Context mContext;

    public ImageLoader(Context context) {
        mContext = context;
    }

    public void DisplayImage(String url, ImageView view) {
        Glide.with(mContext).load(url).into(view);
    }
}
