/*
 * Shows a course's asset list as a catalog: rows whose chapter value is "0" become chapter
 * headers, and all other rows become selectable sub-chapter rows with a progress icon and a
 * function button. Each function button opens the shared CommentPopup, and its callbacks come back
 * to this adapter. The download callback reads the row index saved when the popup opened, picks a
 * downloadable media URL, and checks DownDao for a record keyed by the asset cid plus the
 * logged-in username. It then asks for storage permission or saves the entry and passes it to
 * DownloadManage. The refresh methods replace the data or the highlighted index, and each one
 * rebinds every row.
 */
package com.garvavia.shian.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.garvavia.shian.bean.CourseDetial1Bean;
import com.garvavia.shian.bean.CourseProgressBean;
import com.garvavia.shian.bean.VedioDownloadInfo;
import com.garvavia.shian.dao.DownDao;
import com.garvavia.shian.manager.DownloadManage;
import com.garvavia.shian.pop.CommentPopup;
import com.garvavia.shian.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseCatalog1Adapter extends RecyclerView.Adapter<CourseCatalog1Adapter.CatalogViewHolder> implements CommentPopup.OnPopupClickListener {
    private View view;
    private CourseDetial1Bean mCourseDetialBean;

    private CourseProgressBean mCourseProgressBean;

    private Activity mContext;

    private PopupWindow mPopupView;
    /**
     * Index of the row drawn in the selection color, compared with the bound position in
     * onBindViewHolder. It starts at 1, so before any refresh call the second row is highlighted
     * if it is a sub-chapter.
     */
    private int mCurrentPosition = 1;
    /**
     * Written by the function button's click handler just before the popup is shown; onDownClick
     * uses it as the asset index of the row being acted on.
     */
    private int mCurrentOperationPosition=-1;//当前弹出详情的position
    /**
     * Read once in the constructor from the "LOGIN" preferences, with an empty default. It is
     * appended to an asset cid to form the per-user download key, such as cid "42" and user "u1"
     * giving "42_u1".
     */
    private final String username;
    /**
     * Queue handed to DownloadManage. onDownClick adds at most one entry and clears the list after
     * passing it on, so each tap starts from an empty list unless an earlier tap returned before
     * the hand-off.
     */
    private List<VedioDownloadInfo> downList =new ArrayList<>();
    // 文件目录地址
    private final File dir = new File(Environment.getExternalStorageDirectory(),
            "Download/shian");
    /**
     * Called with the clicked sub-chapter row's view and the adapter position captured when that
     * row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }

    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Replaced on every onCreateViewHolder call. Click handlers read this field at click time, so
     * every row shows the most recently created popup.
     */
    private CommentPopup mCommentPopup;

    /**
     * The context must be an Activity because onDownClick passes it to
     * ActivityCompat.requestPermissions.
     */
    public CourseCatalog1Adapter(Activity context ,CourseDetial1Bean mCourseDetialBean) {
        this.mContext = context;
        this.mCourseDetialBean = mCourseDetialBean;
        SharedPreferences pref = mContext.getSharedPreferences("LOGIN",
                Context.MODE_PRIVATE);
        username = pref.getString("login_username", "");
    }
    /**
     * Swaps in new course data and a new highlighted index, then rebinds all rows.
     */
    public void refreshData(CourseDetial1Bean data,int position) {
        mCourseDetialBean=data;
        mCurrentPosition=position;
        notifyDataSetChanged();
    }
    /**
     * Moves only the highlight, but notifyDataSetChanged still rebinds every row.
     */
    public void refreshItem(int position){
        mCurrentPosition=position;
        notifyDataSetChanged();
    }
    /**
     * Replaces the progress data, whose map is looked up by asset cid when the state icons are
     * chosen.
     */
    public void refreshItemProgressData(CourseProgressBean bean){
       mCourseProgressBean=bean;
        notifyDataSetChanged();
    }
    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The field is overwritten with each newly inflated row, so it only refers to the most
        // recent one.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_cataloge, viewGroup, false);
        CatalogViewHolder holder = new CatalogViewHolder(view);
        mCommentPopup = new CommentPopup(mContext);
        mCommentPopup.setOnPopupClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, final int position) {
        // Each missing level (bean, list, item, chapter) ends in a toast instead of binding the
        // row.
        if (mCourseDetialBean!=null&&mCourseDetialBean.getAssetList()!=null){
            if (mCourseDetialBean.getAssetList().get(position) != null) {
                if (mCourseDetialBean.getAssetList().get(position).getChapter()!= null) {
                    // Chapter "0" marks a header row that shows only the short title and gets no
                    // click listener; any other value is bound as a sub-chapter.
                    if (mCourseDetialBean.getAssetList().get(position).getChapter().equals("0")) {
                        holder.mChapterView.setVisibility(View.VISIBLE);
                        holder.mSubChapterView.setVisibility(View.GONE);
                        holder.mChapterName.setText(mCourseDetialBean.getAssetList().get(position).getShort_title());
                    } else {
                        holder.mChapterView.setVisibility(View.GONE);
                        holder.mSubChapterView.setVisibility(View.VISIBLE);
                        // The listener captures the position from this bind, so a click reports
                        // the index the row had when it was last bound.
                        holder.mSubChapterView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mOnItemClickListener != null) {
                                    mOnItemClickListener.onItemClick(view, position);
                                }
                            }
                        });
                        // With progress data present, status "0" selects state1 and any other
                        // status selects state2. A cid missing from the map, or no progress data
                        // at all, selects state0. Every path sets an icon, so a recycled holder
                        // never keeps an icon from another row.
                        if (mCourseProgressBean!=null&&mCourseProgressBean.getList()!=null){
                            if (mCourseDetialBean!=null&&mCourseDetialBean.getAssetList()!=null&&mCourseProgressBean.getList().containsKey(mCourseDetialBean.getAssetList().get(position).getCid())){

                                    if (mCourseProgressBean.getList().get(mCourseDetialBean.getAssetList().get(position).getCid()).getStatus().equals("0")){
                                        holder.mCourseState.setBackgroundResource(R.mipmap.ic_sub_chapter_state1);
                                    }else {
                                        holder.mCourseState.setBackgroundResource(R.mipmap.ic_sub_chapter_state2);
                                    }

                            }else {
                                holder.mCourseState.setBackgroundResource(R.mipmap.ic_sub_chapter_state0); }
                        }else {
                            holder.mCourseState.setBackgroundResource(R.mipmap.ic_sub_chapter_state0);
                        }

                        // Both branches set the colors because holders are recycled and would
                        // otherwise keep the highlight from a previous row.
                        if (mCurrentPosition == (position)) {
                            Log.e("mCurrentPosition===", mCurrentPosition + "====");
                            holder.mSubChapterName.setTextColor(mContext.getResources().getColor(R.color.common_select_color));
                            holder.mTime.setTextColor(mContext.getResources().getColor(R.color.common_select_color));
                        } else {
                            holder.mSubChapterName.setTextColor(mContext.getResources().getColor(R.color.common_word_color_666666));
                            holder.mTime.setTextColor(mContext.getResources().getColor(R.color.common_word_color_666666));
                        }
                        holder.mSubChapterName.setText(mCourseDetialBean.getAssetList().get(position).getTitle());
                        // Concatenating with "" turns the length value into text, so setText gets
                        // a string rather than a resource id.
                        holder.mTime.setText(""+mCourseDetialBean.getAssetList().get(position).getTime_length());
                        // The bar is always reset to 0 here; binding never shows real progress.
                        holder.mProressBar.setProgress(0);
                        holder.mMultFunc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                 // The position must be recorded before the popup opens, because
                                 // the popup's callbacks carry only a view and rely on this field
                                 // to find the asset.
                                 mCurrentOperationPosition=position;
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
        // Zero when the bean or its asset list is null, so no rows are bound in that case.
        return mCourseDetialBean!=null&&mCourseDetialBean.getAssetList()!=null? mCourseDetialBean.getAssetList().size() : 0;
    }
    public class CatalogViewHolder extends RecyclerView.ViewHolder {
        //章节
        public TextView mChapterName;
        //小节状态
        public ImageView mCourseState;
        //进度条
        public ProgressBar mProressBar;
        //小节名字
        public TextView mSubChapterName;
        //小节播放时间
        public TextView mTime;
        //功能图标
        public ImageView mMultFunc;
        //章节容器
        public RelativeLayout mChapterView;
        //小节容器
        public RelativeLayout mSubChapterView;
        /**
         * Both the chapter and the sub-chapter containers are looked up for every row;
         * onBindViewHolder decides which one is visible.
         */
        public CatalogViewHolder(View view) {
            super(view);
            mChapterName = view.findViewById(R.id.tv_chapter_name);
            mCourseState = view.findViewById(R.id.iv_sub_chapter_state);
            mSubChapterName = view.findViewById(R.id.tv_sub_chapter_name);
            mTime = view.findViewById(R.id.tv_sub_chapter_time);
            mMultFunc = view.findViewById(R.id.iv_mult_func_icon);
            mProressBar= view.findViewById(R.id.pb_status_progress);
            mChapterView = view.findViewById(R.id.rl_chapter);
            mSubChapterView = view.findViewById(R.id.rl_sub_chapter);
        }

    }

    @Override
    public void onCollectionClick(View view) {
        Toast.makeText(mContext, "此功能暂未开放！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownClick(View view) {
        // Stays empty unless a media entry marked for download is found; an empty path means
        // nothing is queued.
        String path = "";
// 创建连接数据库的dao
        DownDao dao = new DownDao(mContext);
        // Only assets with chapter "1" are processed. Any other value skips to the final check,
        // where the empty list produces the "choose a chapter" toast.
        if (mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getChapter().equals("1")) {
            if (!"".equals(mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia())
                    && mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia() != null) {
                // The first media entry whose is_download is "1" supplies the URL; later entries
                // are ignored because of the break.
                for (int i = 0; i < mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia()
                        .size(); i++) {
                    if (mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia().get(i)
                            .getIs_download().equals("1")) {
                        path = mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getMedia()
                                .get(i).getUrl();
                        break;
                    }
                }
            } else {
                path = "";
            }
            // The chosen URL is combined with the course's cdn_url through
            // StringUtils.getDownPath, and the rest of the method works with that result.
            path = StringUtils.getDownPath(path, mCourseDetialBean.getCdn_url());
            // The existence check uses the same cid_username key that is stored in the download
            // record, so the same asset is tracked separately for each logged-in user.
            boolean isHasFile = dao.isHasFile(mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getCid()
                    + "_" + username, path);
            // With an empty path, nothing is added and control falls through to the final size
            // check.
            if ("".equals(path)) {
                // 没有可下载的视频，下面提示选择章节
            } else if (!isHasFile) {
// 创建下载文件存放的目录
                File file = new File(dir.getAbsolutePath() + "/" + mContext.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("login_username", ""));
// 当这个目录不存在，我们创建这个目录
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
//                 动态获取sd卡读写权限
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.
                        PERMISSION_GRANTED) {
                    // When permission is missing, the request is made and nothing is queued; the
                    // tap ends here, without the "select a chapter" toast.
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    return;
                } else {
// 创建VideoDownloadInfo对象保存数据
                    VedioDownloadInfo downloadInfo = new VedioDownloadInfo(mCourseDetialBean.getCid(),
                            mCourseDetialBean.getTitle(), mCourseDetialBean.getContent(),
                            mCourseDetialBean.getTitle_pic(),
                            mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getTitle(),
                            mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getCid() + "_" + username,
                            mCourseDetialBean.getAssetList().get(mCurrentOperationPosition).getShort_title(), path,
                            file.getAbsolutePath() + "/" + StringUtils.getFileName(path), 0, 0, 0, mCurrentOperationPosition);
                    // The info combines course-level fields with the selected asset's title, key,
                    // short title and URL. Its local path is the user folder plus the file name
                    // taken from the URL, and it ends with three zero values and the row index.
                    Toast.makeText(mContext, "开始下载！", Toast.LENGTH_SHORT).show();
// 添加到list中
                    downList.add(downloadInfo);
                }
            } else { //查询数据库取出要下载的列表,如果已存在,跳出提示
                // An existing record for this key and path stops the tap here with a notice, and
                // nothing is queued.
                Toast.makeText(mContext, "此章节已在下载目录中！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Entries are written to the database before the manager starts, the database is closed,
        // and the list is then cleared so the next tap starts empty.
        if (downList.size() > 0) {
//将列表信息写入都数据库
            dao.saveInfos(downList, mContext);
// 关闭数据库
            dao.closeDb();
// 开始下载
            DownloadManage.getInstance().download(downList);
// 清空下载列表
            downList.clear();
        } else {
            // Reached when the asset is not chapter "1" or no downloadable path was found.
            Toast.makeText(mContext, "请选择下载章节！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onShareClick(View view) {
        Toast.makeText(mContext, "此功能暂未开放！", Toast.LENGTH_SHORT).show();
    }
    /**
     * 注册条目点击事件监听器
     */

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Replaces any earlier listener; passing null turns sub-chapter row clicks into no-ops
        // because of the null check in the click handler.
        mOnItemClickListener = listener;
    }
}
