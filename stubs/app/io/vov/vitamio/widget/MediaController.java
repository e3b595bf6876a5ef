// Stand-in for the third-party video player library, written for this project: a small control
// bar built in code (play/pause and a size button), laid over the video view and shown or hidden
// on request; it has no seek bar and draws nothing itself.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MediaController extends FrameLayout {

    private final Button mPlayPause;
    private final Button mChangSize;
    private VideoView mVideoView;
    private boolean mShowing;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    public MediaController(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.argb(128, 0, 0, 0));
        mPlayPause = new Button(context);
        mPlayPause.setText("播放");
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                updatePlayPause();
            }
        });
        mChangSize = new Button(context);
        mChangSize.setText("全屏");
        bar.addView(mPlayPause);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(mChangSize);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setVisibility(GONE);
    }

    void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    /** Puts the controller over the anchor, in the anchor's parent, hidden until shown. */
    public void setAnchorView(View anchor) {
        ViewGroup parent = (ViewGroup) anchor.getParent();
        parent.addView(this, parent.indexOfChild(anchor) + 1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** There is no seek bar, so seeking is always done by the caller. */
    public void setInstantSeeking(boolean seekWhenDragging) {
    }

    public Button getChangSize() {
        return mChangSize;
    }

    public void show() {
        updatePlayPause();
        setVisibility(VISIBLE);
        if (!mShowing) {
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (mShowing) {
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    private void updatePlayPause() {
        mPlayPause.setText(mVideoView.isPlaying() ? "暂停" : "播放");
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
