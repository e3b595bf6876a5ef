// Stand-in for the third-party share service's share panel, written for this project. Instead of
// its own panel and accounts, show() hands title, text and link to Android's ACTION_SEND chooser
// and reports to the callback whether the chooser could be started.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private static final String CHOOSER_NAME = "系统分享";
    private static final int ACTION_SHARE = 9;

    private String mTitle;
    private String mText;
    private String mUrl;
    private PlatformActionListener mCallback;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    /** A text share carries one link, the one given to setUrl. */
    public void setTitleUrl(String titleUrl) {
    }

    /** A text share carries no picture. */
    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    /** There is no sign-in step to configure. */
    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, mText + "\n" + mUrl);
        Intent chooser = Intent.createChooser(send, CHOOSER_NAME);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Platform platform = new Platform(CHOOSER_NAME);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            if (mCallback != null) {
                mCallback.onError(platform, ACTION_SHARE, e);
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
