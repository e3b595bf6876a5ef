/*
 * Shows the logged-in user's unfinished video downloads in a swipeable list and lets the user
 * start, pause or delete them one at a time or all at once. Rows come from DownDao, filtered by
 * user name, and every action is handed to the DownloadManage singleton. The adapter registers as
 * that singleton's observer between onResume and onPause, and it repaints visible rows as progress
 * and state change. After initData, downloadInfo, downloadInfo_sub and the adapter's list are one
 * shared list object that is cleared and refilled in place, so most handlers reload it and then
 * redraw. When a row reaches state 5, the list is reloaded and DONE_ACTION is broadcast.
 */
package com.garvavia.shian.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvavia.shian.R;
import com.garvavia.shian.activity.DownActivity;
import com.garvavia.shian.bean.VedioDownloadInfo;
import com.garvavia.shian.dao.DownDao;
import com.garvavia.shian.manager.DownloadManage;
import com.garvavia.shian.swipe.SwipeMenu;
import com.garvavia.shian.swipe.SwipeMenuCreator;
import com.garvavia.shian.swipe.SwipeMenuItem;
import com.garvavia.shian.swipe.SwipeMenuListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownDetailFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Formats megabyte figures with exactly two decimals, so 5 becomes 5.00; getDownloadPerSize
     * uses it for both sizes.
     */
    private static final DecimalFormat DF = new DecimalFormat("0.00");
    private View view;
    private SwipeMenuListView mListView;
    /**
     * Rows on screen. After initData this is the same object as downloadInfo_sub and the adapter's
     * list, so removing or clearing here changes what the adapter shows.
     */
    private List<VedioDownloadInfo> downloadInfo;
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Download");
    private ListViewAdapter mAdapter;
    private LinearLayout allPause;
    /**
     * Toggled by the all-pause button. When false, the next tap pauses everything; when true, it
     * restarts everything.
     */
    private boolean isAllPause = false;
    private DownDao dao;
    private ImageView pause;
    private TextView allPauseText;
    /**
     * Login name read in onCreateView. initData keeps only rows whose course id carries this name
     * after the underscore.
     */
    private String username;
    /**
     * Reused buffer that initData clears and refills, so downloadInfo keeps pointing at one list
     * object across reloads.
     */
    private List<VedioDownloadInfo> downloadInfo_sub = new ArrayList<VedioDownloadInfo>();
    private boolean flag = false;
    /**
     * Broadcast action sent from refreshView when a row reaches state 5.
     */
    public static final String DONE_ACTION = "com.garvavia.jxjy.vedio.down.done";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_down_detial, null);
        // getString with a null default leaves username null when no login is stored, and then no
        // row passes the equals check in initData.
        username = ((DownActivity) getActivity()).getSP("LOGIN").getString("login_username", null);
        initView();
        initPager();
        return view;
    }

    /**
     * A click on a row toggles its download, and a swipe reveals a single delete button at menu
     * index 0.
     */
    private void initPager() {
        mListView = view.findViewById(R.id.lv_down_list);
        mListView.setOnItemClickListener(this);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xDF, 0xDF,
                        0xDF)));
                // set item width
                deleteItem.setWidth(200);
                // set item icon
                deleteItem.setIcon(R.mipmap.del_icon_normal);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            // Deletes the swiped row everywhere: cancels its download, removes its database record
            // and its saved file, then drops it from the shared list.
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                VedioDownloadInfo info = null;
                switch (index) {
                    case 0:
                        // delete
                        String playpath = mAdapter.getItem(position).getPlaypath();
                        initData();
                        // initData has just rebuilt the list from the database, so the swiped row is
                        // looked up there by its playpath. A row no longer in it only triggers a redraw.
                        position = indexOf(playpath);
                        if (position >= 0 && downloadInfo.size() - 1 >= position){
                            info = downloadInfo.get(position);
                            DownloadManage.getInstance().cancelSingle(info);
                            dao.delete(info);
                            // The file is deleted only if it exists, so a row with nothing on disk
                            // is still removed from the database and the list.
                            File file = new File(info.getSavepath());
                            if (file.exists()) {
                                file.delete();
                            }
                            // downloadInfo is also the adapter's list, so removing here and
                            // notifying is enough to redraw.
                            downloadInfo.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });


    }

    private void initView() {
        pause = view.findViewById(R.id.iv_puse);
        allPause = view.findViewById(R.id.tv_all_pause);
        allPauseText = view.findViewById(R.id.tv_pause_state);
        allPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap, while the flag is false: rows in state 1 are paused, then pauseSingle
                // is called on every row, the label and icon are swapped, and the list is reloaded
                // so rows show their new states.
                if (!isAllPause) {
                    for (int i = 0; i < downloadInfo.size(); i++) {
                        if (downloadInfo.get(i).getDownState() == 1) {
                            DownloadManage.getInstance().pauseSingle(downloadInfo.get(i));
                        }
                    }
                    for (int i = 0; i < downloadInfo.size(); i++) {
                        DownloadManage.getInstance().pauseSingle(downloadInfo.get(i));
                    }
                    allPauseText.setText("全部暂停");
                    pause.setBackgroundResource(R.mipmap.ic_play_down);
                    // The reload refills the shared list object in place, and setData then forces
                    // a redraw.
                    initData();
                    mAdapter.setData(downloadInfo);
                    isAllPause = true;
                } else {
                    // Second tap: every row is handed to downloadSingle, whatever its current
                    // state.
                    for (int i = 0; i < downloadInfo.size(); i++) {
                        DownloadManage.getInstance().downloadSingle(downloadInfo.get(i));
                    }
                    allPauseText.setText("全部开始");
                    pause.setBackgroundResource(R.mipmap.ic_down_go_on);
                    initData();
                    mAdapter.setData(downloadInfo);

                    isAllPause = false;
                }

            }
        });


        LinearLayout all_del = view.findViewById(R.id.tv_all_del);
        all_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels every download, deletes their records and files, then empties the shared
                // list. An empty list only triggers a redraw.
                if (downloadInfo.size() > 0) {
                    DownloadManage.getInstance().

                            cancel(downloadInfo);
                    dao.deleteInfor(downloadInfo);
                    for (VedioDownloadInfo info : downloadInfo) {
                        new File(info.getSavepath()).delete();
                    }
                    downloadInfo.clear();
                    mAdapter.notifyDataSetChanged();

                } else {

                    mAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads before the adapter is built, so the adapter starts from the database's current
        // rows.
        initData();

        // restart downloads that failed and are no longer tracked by the manager
        for (int i = 0; i < downloadInfo.size(); i++) {
            // A null from getDownloadInfo means the manager returned nothing for that playpath.
            if (DownloadManage.getInstance().getDownloadInfo(downloadInfo.get(i).getPlaypath()) == null && downloadInfo.get(i).getDownState() == 4) {
                DownloadManage.getInstance().downloadSingle(downloadInfo.get(i));
            }
        }

        // A new adapter is created on each resume and registered with the manager after it is
        // attached. onPause unregisters it, so updates arrive only while the fragment is resumed.
        mAdapter = new ListViewAdapter(downloadInfo);
        mListView.setAdapter(mAdapter);
        mAdapter.startObser();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Guards a pause that comes before any resume has created the adapter.
        if (mAdapter != null) {
            mAdapter.stopObser();
        }
    }

    /**
     * Loads the unfinished downloads and keeps only those belonging to the logged-in user.
     */
    private void initData() {
        dao = new DownDao(getActivity());
        downloadInfo = dao.getInfosNotInState(5);
        downloadInfo_sub.clear();
        for (int i = 0; i < downloadInfo.size(); i++) {
            // Example: subCourse_id "12_alice" splits into ["12","alice"], so the row is kept when
            // username is alice. Each id must contain an underscore followed by the user name for
            // the index-1 lookup to succeed.
            if (downloadInfo.get(i).getSubCourse_id().split("_")[1].equals(username)) {
                downloadInfo_sub.add(downloadInfo.get(i));
            }
        }
        // Assigning the buffer keeps downloadInfo on the same list object that the adapter also
        // holds.
        downloadInfo = downloadInfo_sub;
    }


    /**
     * The index of the row with this playpath in downloadInfo, or -1.
     */
    private int indexOf(String playpath) {
        // Linear search by playpath. The first match wins if several rows share one.
        for (int i = 0; i < downloadInfo.size(); i++) {
            if (downloadInfo.get(i).getPlaypath().equals(playpath)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String playpath = mAdapter.getItem(position).getPlaypath();
        initData();
        // initData reloads the list before lookup, so the clicked row is looked up by its playpath
        // in the freshly filtered list. A row no longer in it does nothing.
        position = indexOf(playpath);
        if (position < 0)
            return;
        VedioDownloadInfo info = downloadInfo.get(position);
        int downState = info.getDownState();
        // Rows in state 2 are paused, and rows in states 1, 3 or 4 are sent to downloadSingle.
        // State 0 and any other value do nothing.
        switch (downState) {
            case 1:
                DownloadManage.getInstance().downloadSingle(info);
                break;
            case 2:
                DownloadManage.getInstance().pauseSingle(info);
                break;
            case 3:
                DownloadManage.getInstance().downloadSingle(info);
                break;
            case 4:
                DownloadManage.getInstance().downloadSingle(info);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the shared list to row views. As a DownloadManage observer, it repaints single rows
     * whenever the manager reports a change.
     */
    class ListViewAdapter extends BaseAdapter implements DownloadManage.DownloadObser {
        List<VedioDownloadInfo> infos = new ArrayList<VedioDownloadInfo>();
        private DownDao dao;

        public ListViewAdapter(List<VedioDownloadInfo> infos) {
            // Stores the list reference without copying, so later changes to downloadInfo show
            // through.
            this.infos = infos;
            if (dao == null) {
                dao = new DownDao(getActivity());
            }
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public VedioDownloadInfo getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the layout, and the ViewHolder constructor tags the view with
            // itself. Both new and recycled rows then read the holder from the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_fragment_down_detial, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();

            VedioDownloadInfo info = getItem(position);
            holder.tvName.setText(info.getSubTitle());
            long downloaded = info.getCurrentposition();
            long total = info.getVediolength();
            int process = 0;
            String msg = null;
            // A zero total skips both divisions, leaving progress at 0 and no size text. Example:
            // 5242880 of 20971520 bytes gives 25 percent and "5.00M/20.00M".
            if (total != 0) {
                process = (int) (info.getCurrentposition() * 100 / info.getVediolength());
                msg = getDownloadPerSize(downloaded, total);
            }
            int progress = 0;
            if (total != 0) {
                progress = (int) (downloaded * 100 / total);
            }
            int downState = info.getDownState();
            // Only states 0 to 4 set text and progress. For other states a recycled row keeps
            // whatever it last showed.
            switch (downState) {
                // States 0 and 1 show the same waiting label, 2 shows the percentage, 3 the pause
                // label and 4 the error label. Each of these cases sets both the size text and the
                // progress bar.
                case 0:
                    holder.tvDownloadPerSize.setText("等待中");
                    if (msg != null
                            && !"".equals(msg)) {
                        holder.tvState.setText(""
                                + msg);
                    } else {
                        holder.tvState.setText("");
                    }
                    holder.progressBar.setProgress(process);
                    break;
                case 1:
                    holder.tvDownloadPerSize.setText("等待中");
                    if (msg != null
                            && !"".equals(msg)) {
                        holder.tvState.setText(""
                                + msg);
                    } else {
                        holder.tvState.setText("");
                    }
                    holder.progressBar.setProgress(process);
                    break;
                case 2:
                    holder.tvDownloadPerSize.setText(progress + "%");
                    if (msg != null
                            && !"".equals(msg)) {
                        holder.tvState.setText(""
                                + msg);
                    } else {
                        holder.tvState.setText("");
                    }
                    holder.progressBar.setProgress(process);
                    break;
                case 3:
                    holder.tvDownloadPerSize.setText("暂停");
                    if (msg != null
                            && !"".equals(msg)) {
                        holder.tvState
                                .setText(""
                                        + msg);
                    } else {
                        holder.tvState.setText("");
                    }
                    holder.progressBar.setProgress(process);
                    break;
                case 4:
                    holder.tvDownloadPerSize.setText("出错了！");
                    if (msg != null
                            && !"".equals(msg)) {
                        holder.tvState.setText(""
                                + msg);
                    } else {
                        holder.tvState.setText("");
                    }
                    holder.progressBar.setProgress(process);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Repaints one row from the manager's copy of its info rather than the list's, so it shows
         * live progress. A row the manager returns nothing for is drawn as state 0 with zero
         * progress.
         */
        public void refreshView(int position) {
            int progress = 0;
            String msg = null;
            int downState = 0;
            int progressPercent = 0;
            VedioDownloadInfo info = DownloadManage.getInstance().getDownloadInfo(infos.get(position).getPlaypath());
            if (info == null) {
                progressPercent = 0;
                progress = 0;
                downState = 0;
                msg = null;
            } else {
                downState = info.getDownState();
                long downloaded = info.getCurrentposition();
                long total = info.getVediolength();
                if (total != 0) {
                    progress = (int) (info.getCurrentposition() * 100 / info.getVediolength());
                    msg = getDownloadPerSize(downloaded, total);
                }
                if (total != 0) {
                    progressPercent = (int) (downloaded * 100 / total);
                }
            }

            // Only rows on screen have child views. The child index is the offset from the first
            // visible row, so position 5 with first visible 3 is child 2.
            int firstPos = mListView.getFirstVisiblePosition();
            int laspPos = mListView.getLastVisiblePosition();
            if (position < firstPos || position > laspPos) {
                return;
            }
            View convertView = mListView.getChildAt(position - firstPos);
            TextView name = convertView.findViewById(R.id.tv_down_item);
            TextView downloadPerSize = convertView.findViewById(R.id.tv_down_size);
            TextView state = convertView.findViewById(R.id.tv_state);
            ProgressBar progressBar = convertView.findViewById(R.id.pb_down_progress);
            name.setText(downloadInfo.get(position).getSubTitle());
            switch (downState) {
                case 0:
                    downloadPerSize.setText("等待中");
                    if (msg != null
                            && !"".equals(msg)) {
                        state.setText(""
                                + msg);
                    } else {
                        state.setText("");
                    }
                    progressBar.setProgress(progress);
                    break;
                case 1:
                    downloadPerSize.setText("等待中");
                    if (msg != null
                            && !"".equals(msg)) {
                        state.setText(""
                                + msg);
                    } else {
                        state.setText("");
                    }
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    downloadPerSize.setText(progressPercent + "%");
                    if (msg != null
                            && !"".equals(msg)) {
                        state.setText(""
                                + msg);
                    } else {
                        state.setText("");
                    }
                    progressBar.setProgress(progress);
                    break;
                case 3:
                    downloadPerSize.setText("暂停");
                    if (msg != null
                            && !"".equals(msg)) {
                        state.setText(""
                                + msg);
                    } else {
                        state.setText("");
                    }
                    progressBar.setProgress(progress);
                    break;
                case 4:
                    downloadPerSize.setText("出错了！");
                    // Unlike getView, the error state clears the size text here.
                    state.setText("");
                    progressBar.setProgress(progress);

                    break;
                case 5:
                    // finished: reload the user's unfinished downloads and announce completion
                    downloadInfo = dao.getInfosNotInState(5);
                    downloadInfo_sub.clear();
                    for (int i = 0; i < downloadInfo.size(); i++) {
                        if (downloadInfo.get(i).getSubCourse_id().split("_")[1].equals(username)) {
                            downloadInfo_sub.add(downloadInfo.get(i));
                        }
                    }
                    downloadInfo = downloadInfo_sub;
                    // setData points the adapter at the refilled list and redraws it, so the
                    // finished row leaves the list.
                    setData(downloadInfo);
                    this.notifyDataSetChanged();
                    // Receivers registered for DONE_ACTION learn from this that a download has
                    // finished.
                    getActivity().sendBroadcast(new Intent(DONE_ACTION));
                    break;
                default:
                    break;
            }
        }


        /**
         * Called from onResume, and paired with stopObser in onPause.
         */
        public void startObser() {
            DownloadManage.getInstance().registDownloadObser(this);
        }

        public void stopObser() {
            DownloadManage.getInstance().unregistDownloadObser(this);
        }

        /**
         * State and progress callbacks take the same path through refreshHolder.
         */
        @Override
        public void onDownloadStateChanged(VedioDownloadInfo info) {
            refreshHolder(info);

        }

        @Override
        public void onDownloadProgressChanged(VedioDownloadInfo info) {
            refreshHolder(info);
        }

        public void setData(List<VedioDownloadInfo> infos) {
            this.infos = infos;
            notifyDataSetChanged();
        }

        /**
         * Caches the four row views, looked up once for each inflated row.
         */
        class ViewHolder {
            TextView tvName;
            TextView tvDownloadPerSize;
            TextView tvState;

            ProgressBar progressBar;

            public ViewHolder(View convertView) {
                this.tvName = convertView.findViewById(R.id.tv_down_item);
                this.tvDownloadPerSize = convertView.findViewById(R.id.tv_down_size);
                this.tvState = convertView.findViewById(R.id.tv_state);
                this.progressBar = convertView.findViewById(R.id.pb_down_progress);
                convertView.setTag(this);
            }
        }

        private void refreshHolder(final VedioDownloadInfo info) {
            // Work is posted to the UI thread so that views are changed there, whatever thread the
            // manager calls from. Each row whose playpath matches the reported info is repainted.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < downloadInfo.size(); i++) {
                        if (downloadInfo.get(i).getPlaypath().equals(info.getPlaypath())) {
                            refreshView(i);
                        }
                    }

                }
            });
        }

        private String getDownloadPerSize(long downloaded, long total) {

            // Divides by 1024*1024 to turn bytes into megabytes, so 1572864 and 10485760 bytes
            // become "1.50M/10.00M".
            return DF.format((float) downloaded / (1024 * 1024)) + "M/" + DF.format((float) total / (1024 * 1024)) + "M";
        }

    }


}
