/*
 * A RecyclerView adapter for an audio course catalog that shows a fixed count of ten rows, each
 * bound as a sub-chapter with the chapter header hidden and the progress bar at 45. Row taps go
 * through the adapter's own onClick, which reads the position stored in the row's tag and forwards
 * it to the registered OnItemClickListener. Taps on a row's function icon show a toast with the
 * position and open a CommentPopup anchored to the icon.
 */
package com.garvavia.shian.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.pop.CommentPopup;

public class AudioCatalogAdapter extends RecyclerView.Adapter<AudioCatalogAdapter.CatalogViewHolder> implements View.OnClickListener {
    private Activity mContext;
    private CourseDetialBean mCourseDetialBean;
    private View view;
    private PopupWindow mPopupView;
    private CommentPopup mCommentPopup;

    public AudioCatalogAdapter(Activity context, CourseDetialBean courseDetialBean) {
        this.mContext = context;
        this.mCourseDetialBean = courseDetialBean;
    }
    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_cataloge, parent, false);
        CatalogViewHolder holder = new CatalogViewHolder(view);
        // A new CommentPopup replaces the field each time a holder is created, so every row's icon
        // opens the most recently created popup.
        mCommentPopup = new CommentPopup(mContext);
        // The adapter is the click listener for every row. It gets the position from the tag set
        // in onBindViewHolder, so a recycled row reports its latest position.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, final int position) {
        holder.mChapterView.setVisibility(View.GONE);
        holder.mSubChapterView.setVisibility(View.VISIBLE);
        holder.mProressBar.setProgress(45);
        // Stored as an Integer, which the cast in onClick depends on.
        holder.itemView.setTag(position);
        // The listener is replaced on each bind so a recycled holder captures its new position.
        holder.mMultFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "kkk" + position, Toast.LENGTH_SHORT).show();
                mCommentPopup.showPopupWindow(v);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setOnItemClickListener has been called with a non-null
        // listener.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        // Always ten rows, positions 0 to 9.
        return 10;
    }

    public class CatalogViewHolder extends RecyclerView.ViewHolder {
        public TextView mChapterName;
        public ImageView mCourseState;
        public TextView mSubChapterName;
        public TextView mTime;
        public ImageView mMultFunc;
        public ProgressBar mProressBar;
        public RelativeLayout mChapterView;
        public RelativeLayout mSubChapterView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            mChapterName = itemView.findViewById(R.id.tv_chapter_name);
            mCourseState = itemView.findViewById(R.id.iv_sub_chapter_state);
            mSubChapterName = itemView.findViewById(R.id.tv_sub_chapter_name);
            mTime = itemView.findViewById(R.id.tv_sub_chapter_time);
            mMultFunc = itemView.findViewById(R.id.iv_mult_func_icon);
            mProressBar = itemView.findViewById(R.id.pb_status_progress);
            mChapterView = itemView.findViewById(R.id.rl_chapter);
            mSubChapterView = itemView.findViewById(R.id.rl_sub_chapter);
        }

    }

    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
