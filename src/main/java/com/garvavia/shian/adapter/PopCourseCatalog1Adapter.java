/*
 * Binds a course's asset list into a RecyclerView catalog and draws each entry either as a chapter
 * heading or as a lesson row, chosen by the entry's chapter value. The host passes the data and
 * the position of the selected lesson to the constructor. It then calls refreshData to swap the
 * data or refreshItem to move the highlight, and both redraw every row. Lesson rows report taps
 * through the listener given to setOnItemClickListener. Their menu icon opens a CommentPopup,
 * whose collection, download and share callbacks come back to this adapter.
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
import com.garvavia.shian.bean.CourseDetial1Bean;
import com.garvavia.shian.pop.CommentPopup;

public class PopCourseCatalog1Adapter extends RecyclerView.Adapter<PopCourseCatalog1Adapter.CatalogViewHolder>
        implements CommentPopup.OnPopupClickListener {

    private Activity mContext;
    private CourseDetial1Bean mCourseDetialBean;
    private OnItemClickListener mOnItemClickListener = null;

    private View view;
    private PopupWindow mPopupView;
    private CommentPopup mCommentPopup;
    /**
     * Adapter position of the highlighted lesson; the constructor always replaces the initial 1
     * with its argument.
     */
    private int mCurrentPosition = 1;

    public PopCourseCatalog1Adapter(Activity context, CourseDetial1Bean courseDetialBean, int currentPosition) {
        mContext = context;
        mCourseDetialBean = courseDetialBean;
        mCurrentPosition = currentPosition;
    }

    /**
     * 刷新数据
     *
     * @param courseDetialBean 课程数据实体
     * @param currentPosition  当前课程所属位置
     */
    public void refreshData(CourseDetial1Bean courseDetialBean, int currentPosition) {
        mCourseDetialBean = courseDetialBean;
        mCurrentPosition = currentPosition;
        // Rebinds every row, so getItemCount and the highlight both read the new bean and
        // position.
        notifyDataSetChanged();
    }

    /**
     * 更新当前位置并刷新列表
     *
     * @param currentPosition 当前课程所属位置
     */
    public void refreshItem(int currentPosition) {
        mCurrentPosition = currentPosition;
        // Every row is rebound, not only the new one, so the previously highlighted row turns grey
        // again; moving from 3 to 5 recolours both rows.
        notifyDataSetChanged();
    }

    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches item views itself.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pop_video_cataloge, parent, false);
        CatalogViewHolder holder = new CatalogViewHolder(view); // 对新的这个 View 进行持有
        // A new CommentPopup is made for each holder and stored in one shared field. Every row's
        // menu icon opens whichever popup was created most recently, and each popup registers this
        // adapter for its callbacks.
        mCommentPopup = new CommentPopup(mContext);
        mCommentPopup.setOnPopupClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, int position) {
        // The checks run from outer to inner, so getChapter is never called on a null list or
        // entry; each level has its own fallback below.
        if (mCourseDetialBean != null && mCourseDetialBean.getAssetList() != null) {
            if (mCourseDetialBean.getAssetList().get(position) != null) {
                if (mCourseDetialBean.getAssetList().get(position).getChapter() != null) {
                    // A chapter value of "0" marks a heading row showing the short title, and any
                    // other non-null value, such as "2", makes a lesson row. Both branches set
                    // both layouts' visibility because a recycled holder may have shown the other
                    // kind.
                    if (mCourseDetialBean.getAssetList().get(position).getChapter().equals("0")) {
                        holder.mChapterView.setVisibility(View.VISIBLE);
                        holder.mSubChapterView.setVisibility(View.GONE);
                        // 章节名称
                        holder.mChapterName.setText(mCourseDetialBean.getAssetList().get(position).getShort_title());
                    } else {
                        holder.mChapterView.setVisibility(View.GONE);
                        holder.mSubChapterView.setVisibility(View.VISIBLE);
                        // The listener is rebuilt on each bind and captures this bind's position,
                        // so a tap reports the index the row had when last bound.
                        holder.mSubChapterView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnItemClickListener != null) {
                                    mOnItemClickListener.onItemClick(v, position);
                                }
                            }
                        });
                        // Both branches set the colours so a recycled holder never keeps an old
                        // highlight; with mCurrentPosition 4, only row 4 gets the select colour
                        // and every other lesson row gets the grey 666666.
                        if (mCurrentPosition == position){
                            // 小节名称
                            holder.mSubChapterName.setTextColor(mContext.getResources().getColor(R.color.common_select_color));
                            // 课程时间
                            holder.mTime.setTextColor(mContext.getResources().getColor(R.color.common_select_color));
                        }else {
                            // 小节名称
                            holder.mSubChapterName.setTextColor(mContext.getResources().getColor(R.color.common_word_color_666666));
                            // 课程时间
                            holder.mTime.setTextColor(mContext.getResources().getColor(R.color.common_word_color_666666));
                        }
                        // 小节名称
                        holder.mSubChapterName.setText(mCourseDetialBean.getAssetList().get(position).getTitle());
                        // 课程时间
                        holder.mTime.setText("" + mCourseDetialBean.getAssetList().get(position).getTime_length());
                        // 课程学习进度
                        holder.mProressBar.setProgress(0);
                        // The listener reads mCommentPopup when the icon is tapped, not when the
                        // row is bound, so it uses the popup held at tap time.
                        holder.mMultFunc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCommentPopup.showPopupWindow(v);
                            }
                        });
                    }
                } else {
                    // A null asset or chapter shows a toast and hides both layouts, so a recycled
                    // holder shows nothing of the row it held before.
                    holder.mChapterView.setVisibility(View.GONE);
                    holder.mSubChapterView.setVisibility(View.GONE);
                    Toast.makeText(mContext, "课程数据不正确！", Toast.LENGTH_SHORT).show();
                }
            } else {
                holder.mChapterView.setVisibility(View.GONE);
                holder.mSubChapterView.setVisibility(View.GONE);
                Toast.makeText(mContext, "课程数据不正确！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // With no bean or list, only the toast is shown and the holder's views are left as
            // they were; getItemCount returns 0 in this state.
            Toast.makeText(mContext, "暂无课程数据！", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCollectionClick(View v) {

    }

    @Override
    public void onDownClick(View v) {

    }

    @Override
    public void onShareClick(View v) {

    }

    @Override
    public int getItemCount() {
        // A null bean or null list counts as an empty catalog, matching the outer guard in
        // onBindViewHolder.
        if (mCourseDetialBean != null && mCourseDetialBean.getAssetList() != null) {
            return mCourseDetialBean.getAssetList().size();
        } else {
            return 0;
        }
    }

    /**
     * Looks up each child view once per inflated item so binding only sets values. One holder
     * serves both row kinds, and each bind hides one of its two layouts.
     */
    public class CatalogViewHolder extends RecyclerView.ViewHolder {
        // 章节名称
        public TextView mChapterName;
        // 章节课程状态
        public ImageView mCourseState;
        // 小节名称
        public TextView mSubChapterName;
        // 课程时间
        public TextView mTime;
        // 多功能按钮
        public ImageView mMultFunc;
        // 课程学习进度
        public ProgressBar mProressBar;
        // 章节布局
        public RelativeLayout mChapterView;
        // 非章节布局
        public RelativeLayout mSubChapterView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            // 章节名称
            mChapterName = itemView.findViewById(R.id.tv_chapter_name);
            // 章节课程状态
            mCourseState = itemView.findViewById(R.id.iv_sub_chapter_state);
            // 小节名称
            mSubChapterName = itemView.findViewById(R.id.tv_sub_chapter_name);
            // 课程时间
            mTime = itemView.findViewById(R.id.tv_sub_chapter_time);
            // 多功能按钮
            mMultFunc = itemView.findViewById(R.id.iv_mult_func_icon);
            // 课程学习进度
            mProressBar = itemView.findViewById(R.id.pb_status_progress);
            // 章节布局
            mChapterView = itemView.findViewById(R.id.rl_chapter);
            // 非章节布局
            mSubChapterView = itemView.findViewById(R.id.rl_sub_chapter);

        }
    }

    /**
     * Replaces any earlier listener; null stops lesson taps from being reported, since the click
     * handler checks for null first.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives the tapped lesson layout and its adapter position; heading rows never call it
     * because only the lesson layout gets the click handler.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
