/*
 * A focusable drop-down popup inflated from pop_comment with three items: collection, download and
 * share. Each click first dismisses the popup and then calls the matching OnPopupClickListener
 * method. If no listener is set, a click only closes the popup. showPopupWindow places it below
 * the given anchor view.
 */
package com.garvavia.shian.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garvavia.shian.R;

/** Collection / download / share menu shown under a lesson's "more" icon. */
public class CommentPopup extends PopupWindow implements View.OnClickListener {
    private OnPopupClickListener mListener;

    public CommentPopup(Activity context) {
        // Content is sized to wrap, and focusable is true so the popup receives key events and
        // Back closes it.
        super(LayoutInflater.from(context).inflate(R.layout.pop_comment, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_pop_collection).setOnClickListener(this);
        view.findViewById(R.id.tv_pop_down).setOnClickListener(this);
        view.findViewById(R.id.tv_pop_share).setOnClickListener(this);
        // a background lets a touch outside dismiss the popup
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }

    public void setOnPopupClickListener(OnPopupClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the menu closes even when no listener is set or the view id
        // matches none of the three items.
        dismiss();
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        // Each of the three item ids maps to one listener method; any other id is ignored.
        if (id == R.id.tv_pop_collection) {
            mListener.onCollectionClick(v);
        } else if (id == R.id.tv_pop_down) {
            mListener.onDownClick(v);
        } else if (id == R.id.tv_pop_share) {
            mListener.onShareClick(v);
        }
    }

    /**
     * Implemented by the screen that shows the popup; each method receives the item view that was
     * tapped.
     */
    public interface OnPopupClickListener {
        void onCollectionClick(View v);

        void onDownClick(View v);

        void onShareClick(View v);
    }
}
