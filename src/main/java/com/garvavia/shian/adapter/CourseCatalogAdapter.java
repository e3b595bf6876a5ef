/*
 * Binds a course's asset list into a catalog list in which each asset whose chapter field is "0"
 * shows as a chapter heading, and any other asset shows as a clickable sub-chapter row with a
 * progress-state icon, a highlight for the current position, a title and a duration. The refresh
 * methods replace the course data, the highlighted position or the per-asset progress map, and
 * each one redraws every row. Tapping a row's menu icon records that row in
 * mCurrentOperationPosition and opens a CommentPopup. The popup's callbacks act on that recorded
 * row, so onDownClick depends on a menu tap having set it first. A download builds a
 * VedioDownloadInfo, stores it through DownDao and passes it to DownloadManage.
 */
package com.garvavia.shian.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.garvavia.shian.bean.CourseProgressBean;
import com.garvavia.shian.bean.VedioDownloadInfo;
import com.garvavia.shian.dao.DownDao;
import com.garvavia.shian.manager.DownloadManage;
import com.garvavia.shian.pop.CommentPopup;
import com.garvavia.shian.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseCatalogAdapter extends RecyclerView.Adapter<CourseCatalogAdapter.CatalogViewHolder> implements CommentPopup.OnPopupClickListener {

    private Activity mContext;
    private CourseDetialBean mCourseDetialBean;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * mCurrentPosition marks the highlighted sub-chapter and starts at 1.
     * mCurrentOperationPosition stays -1 until a menu icon is tapped.
     */
    private int mCurrentPosition = 1, mCurrentOperationPosition = -1;
    /**
     * Holds the popup created by the most recent onCreateViewHolder call. Menu listeners read this
     * field at click time, so every row opens that last popup.
     */
    private CommentPopup mCommentPopup;
    private PopupWindow mPopupView;
    /**
     * Stays null until refreshItemProgressData is called. While it is null, every sub-chapter
     * shows the state0 icon.
     */
    private CourseProgressBean mCourseProgressBean;

    public CourseCatalogAdapter(Activity context, CourseDetialBean bean) {
        this.mContext = context;
        this.mCourseDetialBean = bean;
        // Read once at construction, with "" when no login name is stored. It suffixes the
        // download ids as "cid_username".
        username = mContext.getSharedPreferences("LOGIN", Service.MODE_PRIVATE).getString("login_username", "");
    }

    /**
     * Replaces the whole data set and the highlight together, then redraws every row.
     */
    public void refreshData(CourseDetialBean bean, int currentPosition) {
        this.mCourseDetialBean = bean;
        this.mCurrentPosition = currentPosition;
        notifyDataSetChanged();
    }

    public void refreshItem(int currentPosition) {
        this.mCurrentPosition = currentPosition;
        notifyDataSetChanged();
    }

    /**
     * The progress map is keyed by asset cid and is read in onBindViewHolder to pick each row's
     * state icon.
     */
    public void refreshItemProgressData(CourseProgressBean progressBean){
        this.mCourseProgressBean = progressBean;
        notifyDataSetChanged();
    }

    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept in the adapter-wide field, which each new holder overwrites.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_cataloge, parent, false);
        CatalogViewHolder catalogViewHolder = new CatalogViewHolder(view);
        // A new popup is made for every holder, with this adapter as its listener. Only the latest
        // one stays in the field.
        mCommentPopup = new CommentPopup(mContext);
        mCommentPopup.setOnPopupClickListener(this);
        return catalogViewHolder;
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, final int position) {
        // On missing or null data, a toast is shown and the row's views are left as they were. A
        // recycled row can therefore show stale content.
        if (mCourseDetialBean != null && mCourseDetialBean.getAssetList() != null) {
            if (mCourseDetialBean.getAssetList().get(position) != null) {
                if (mCourseDetialBean.getAssetList().get(position).getChapter() != null) {
                    // "0" makes a chapter heading. Any other non-null value makes a sub-chapter
                    // row.
                    if (mCourseDetialBean.getAssetList().get(position).getChapter().equals("0")) {
                        holder.mChapterView.setVisibility(View.VISIBLE);
                        holder.mSubChapterView.setVisibility(View.GONE);
                        holder.mChapterName.setText(mCourseDetialBean.getAssetList().get(position).getShort_title());
                    } else {
                        holder.mChapterView.setVisibility(View.GONE);
                        holder.mSubChapterView.setVisibility(View.VISIBLE);
                        // Reports the position captured at bind time. It stays correct because
                        // every refresh rebinds all rows.
                        holder.mSubChapterView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnItemClickListener != null) {
                                    mOnItemClickListener.onItemClick(v, position);
                                }
                            }
                        });
                        // State icon choice: with no progress data, or with the cid absent from
                        // the map, the row shows state0. A status of "0" gives state1, and any
                        // other status gives state2.
                        if (mCourseProgressBean != null && mCourseProgressBean.getList() != null) {
                            if(mCourseDetialBean != null && mCourseDetialBean.getAssetList() != null &&
                                    mCourseProgressBean.getList().containsKey(mCourseDetialBean.getAssetList().get(position).getCid())){
                                if(mCourseProgressBean.getList().get(mCourseDetialBean.getAssetList().get(position).getCid()).getStatus().equals("0")){
                                    holder.mCourseState.setBackgroundResource(R.mipmap.ic_sub_chapter_state1);
                                }else{
                                    holder.mCourseState.setBackgroundResource(R.mipmap.ic_sub_chapter_state2);
                                }
                            }else{
                                holder.mCourseState.setBackgroundResource(R.mipmap.ic_sub_chapter_state0);
                            }
                        } else {
                            holder.mCourseState.setBackgroundResource(R.mipmap.ic_sub_chapter_state0);
                        }
                        // With the default of 1, the row at position 1 is highlighted until
                        // refreshItem or refreshData changes it.
                        if (mCurrentPosition == position) {
                            Log.e("mCurrentPosition===", mCurrentPosition + "====");
                            holder.mSubChapterName.setTextColor(mContext.getResources().getColor(R.color.common_select_color));
                            holder.mTime.setTextColor(mContext.getResources().getColor(R.color.common_select_color));
                        } else {
                            holder.mSubChapterName.setTextColor(mContext.getResources().getColor(R.color.common_word_color_666666));
                            holder.mTime.setTextColor(mContext.getResources().getColor(R.color.common_word_color_666666));
                        }
                        holder.mSubChapterName.setText(mCourseDetialBean.getAssetList().get(position).getTitle());
                        // Concatenation with "" turns the length into a String, so setText takes
                        // text and not a resource id.
                        holder.mTime.setText(mCourseDetialBean.getAssetList().get(position).getTime_length() + "");
                        // The bar is reset on every bind, so a recycled row never keeps an earlier
                        // value.
                        holder.mProressBar.setProgress(0);
                        holder.mMultFunc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The row must be recorded before the popup opens, because
                                // onDownClick reads this field to find its asset.
                                mCurrentOperationPosition = position;
                                mCommentPopup.showPopupWindow(view);
                            }
                        });
                    }
                } else {
                    Toast.makeText(mContext, "课程数据不正确！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "课程数据不正确！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "暂无课程数据！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return mCourseDetialBean != null && mCourseDetialBean.getAssetList() != null ? mCourseDetialBean.getAssetList().size()
                : 0;
    }

    /**
     * One layout holds both the heading and the sub-chapter section, and onBindViewHolder shows
     * one and hides the other.
     */
    public class CatalogViewHolder extends RecyclerView.ViewHolder {

        public TextView mChapterName, mSubChapterName, mTime;
        public ImageView mCourseState, mMultFunc;
        public RelativeLayout mChapterView, mSubChapterView;
        public ProgressBar mProressBar;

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

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Buffer handed to the DAO and DownloadManage, then cleared. Each tap adds at most one entry.
     */
    private List<VedioDownloadInfo> downList = new ArrayList<>();
    /**
     * Root download folder on external storage. onDownClick adds a per-user subfolder under it.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Download/shian");
    private final String username;
    private View view;

    @Override
    public void onCollectionClick(View view) {
        Toast.makeText(mContext, "此功能暂未开放！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownClick(View view) {
        // A new DAO is opened on every tap. It is closed only after a batch is saved.
        DownDao dao = new DownDao(mContext);
        // Only assets whose chapter is "1" are queued. Any other asset adds nothing and ends at
        // the "select chapter" toast below.
        if (mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getChapter().equals("1")) {
                String mediaUrl = "";
                // The first media entry with is_download "1" supplies the URL. If no entry is
                // flagged, the initial mediaUrl value is passed on to getDownPath unchanged.
                if (!"".equals(mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia()) && mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia() != null) {
                    for (int i = 0; i < mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia().size(); i++) {
                        if (mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia().get(i).getIs_download().equals("1")) {
                            mediaUrl= mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia().get(i).getUrl();
                            break;
                        }
                    }
                }
                // The path is built from the chosen media URL and the course CDN URL. An empty
                // result means nothing can be downloaded.
                String downPath = StringUtils.getDownPath(mediaUrl, mCourseDetialBean.getCdn_url());
                if ("".equals(downPath)) {
                    // 没有可下载的视频，下面提示选择章节
                } else if(!dao.isHasFile(mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getCid() + "_" + username, downPath)) {
                    // Reached only when the DAO has no entry for this "cid_username" id and path.
                    // An existing entry gives a toast and returns before anything is queued.
                    String downUrl = downPath;
                    //个人路径
                    File dirPath = new File(dir.getAbsolutePath() + "/" + mContext.getSharedPreferences("LOGIN", Service.MODE_PRIVATE).getString("login_username", ""));
                    // Creates the per-user folder on first use, for example
                    // Download/shian/<username>.
                    if (!dirPath.isDirectory()) {
                        dirPath.mkdirs();
                    }
                    // Without write permission the request is only started and nothing is queued,
                    // so this tap ends here. The user has to tap download again after granting.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
                        return;
                    }else{
                        // Course-level fields come from the detail bean, and sub-chapter fields
                        // come from the asset at mCurrentOperationPosition.
                        String appId = mCourseDetialBean.getCid();
                        String cname = mCourseDetialBean.getTitle();
                        String description = mCourseDetialBean.getContent();
                        String pic = mCourseDetialBean.getTitle_pic();
                        String sname = mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getTitle();
                        String appIdc = mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getCid() + "_" + username;
                        String shortTitle = mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getShort_title();
                        String downUrlLow = downUrl;
                        // The file is saved under the per-user folder with a name taken from the
                        // URL, as in <dir>/<username>/<name from URL>.
                        String fileSavePath = dirPath.getAbsolutePath() + "/" + StringUtils.getFileName(downUrlLow);
                        VedioDownloadInfo downloadInfo = new VedioDownloadInfo(appId, cname, description, pic, sname,
                                appIdc, shortTitle, downUrlLow, fileSavePath, 0, 0, 0, mCurrentOperationPosition);
                        Toast.makeText(mContext, "开始下载！", Toast.LENGTH_SHORT).show();
                        downList.add(downloadInfo);
                    }
            }else{
                    Toast.makeText(mContext, "此章节已在下载目录中！", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
        // The buffer is non-empty only when an entry was queued above. It is saved, the DB is
        // closed, the download starts and the buffer is cleared so the next tap starts empty.
        if (downList.size() > 0) {
            dao.saveInfos(downList, mContext);
            dao.closeDb();
            DownloadManage.getInstance().download(downList);
            downList.clear();
        } else {
            Toast.makeText(mContext, "请选择下载章节！", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onShareClick(View view) {
        // Only shows a toast.
        Toast.makeText(mContext, "此功能暂未开放！", Toast.LENGTH_SHORT).show();
    }
}
