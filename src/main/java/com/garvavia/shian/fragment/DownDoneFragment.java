/*
 * Shows the current user's finished downloads grouped by course, with a progress bar comparing the
 * user's download folder size against free storage. onResume reloads the DAO's state-5 records and
 * keeps those whose sub-course id carries the logged-in username after its first underscore. It
 * then groups them into courseMap, with courseTag holding the course ids in first-seen order, and
 * the adapter reads both. A broadcast receiver, registered in onResume and removed in onPause,
 * repeats the grouping when a download-done broadcast arrives. Tapping a row starts
 * DownItemActivity with that course's record list.
 */
package com.garvavia.shian.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.activity.DownActivity;
import com.garvavia.shian.activity.DownItemActivity;
import com.garvavia.shian.bean.CourseBean;
import com.garvavia.shian.bean.VedioDownloadInfo;
import com.garvavia.shian.dao.DownDao;
import com.garvavia.shian.utils.FileUtils;
import com.garvavia.shian.utils.ImageLoader;
import com.garvavia.shian.utils.SDCardUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于显示已下载完毕的视频信息
 */

public class DownDoneFragment extends Fragment {

    private ListView mListView;
    private View view;
    private TextView state;

    private DownDao downDao;
    private ImageLoader imageLoader;

    private List<CourseBean.CourseListBean> mCourseListBeanList;
    private DownDoneAdapter adapter;
    private List<VedioDownloadInfo> downloadInfo;
    /**
     * Reused across onResume calls, so it is cleared before each refill; after filtering,
     * downloadInfo points at this same list.
     */
    private List<VedioDownloadInfo> downloadInfo_sub = new ArrayList<VedioDownloadInfo>(); //存放属于该用户的下载记录
    /**
     * Maps a course id to its records. LinkedHashMap keeps insertion order so the keys match
     * courseTag, and every list holds at least one record, which getView relies on when it reads
     * element 0.
     */
    private Map<String, List<VedioDownloadInfo>> courseMap = new LinkedHashMap<>();
    /**
     * Row order for the list: position n shows the course id at index n, so it must stay in step
     * with courseMap's keys.
     */
    private ArrayList<String> courseTag = new ArrayList<String>();
    private Dialog dialog;

    private DownDao dao;
    private long allsize;
    private int width;
    private int height;
    private long availaleSize;
    private ProgressBar sd_state;
    private String username;
    private int dirSize;
    /**
     * Root of downloaded files on external storage; each user's files sit in a subdirectory named
     * by the username, whose size feeds the storage bar.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Download/shian");

    /**
     * Runs on the main thread after onResume has returned, so dao has already been set when a
     * broadcast arrives.
     */
    BroadcastReceiver downDoneReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getActivity(), "有视频下完啦！", Toast.LENGTH_LONG).show();

            //重新读取属于该用户的已下载记录，按课程分组（同onResume）
            List<VedioDownloadInfo> finished = dao.getInfosInState(5);
            courseTag.clear();
            courseMap.clear();
            for (int i = 0; i < finished.size(); i++) {
                // split("_")[1] expects ids of the form prefix_username; an id with no underscore
                // throws ArrayIndexOutOfBoundsException.
                if (!finished.get(i).getSubCourse_id().split("_")[1].equals(username)) {
                    continue;
                }
                // Example: records for courses A, B, A give courseTag [A, B] and courseMap {A:
                // [first, third], B: [second]}, so the list shows two rows and row A reads 2节.
                if (courseMap.containsKey(finished.get(i).getCourse_id())) {
                    courseMap.get(finished.get(i).getCourse_id()).add(finished.get(i));
                } else {
                    courseTag.add(finished.get(i).getCourse_id());
                    List<VedioDownloadInfo> vedioDownloadInfo = new ArrayList<>();
                    vedioDownloadInfo.add(finished.get(i));
                    courseMap.put(finished.get(i).getCourse_id(), vedioDownloadInfo);
                }
            }
            // The adapter holds courseMap by reference, so notifying is enough to redraw; adapter
            // is still null only if no onResume has run yet.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    };


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_down_done, null);
        imageLoader = new ImageLoader(getActivity());
        downDao = new DownDao(getActivity());
        // The cast requires the host to be DownActivity. If no username is stored, username is
        // null, no record passes the filter and the list stays empty.
        username = ((DownActivity) getActivity()).getSP("LOGIN").getString("login_username", null);
        // Both sizes are read once per view creation, so the free-space figure shown in onResume
        // is not refreshed on later resumes.
        allsize = SDCardUtils.getAllSize();
        availaleSize = SDCardUtils.getAvailaleSize();
        initData();
        return view;

    }

    private void initData() {
        dirSize = FileUtils.getDirSize(new File(dir.getAbsolutePath() + "/" + username));

        state = view.findViewById(R.id.tv_sd_state);

        mListView = view.findViewById(R.id.ll_listview);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DownItemActivity.class);
                // The lists in courseMap are ArrayLists, so the Serializable cast holds; position
                // indexes courseTag the same way getView does.
                intent.putExtra("courseNode", (Serializable) courseMap.get(courseTag.get(position)));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().registerReceiver(downDoneReceiver, new IntentFilter("com.garvavia.jxjy.vedio.down.done"));

        dirSize = FileUtils.getDirSize(new File(dir.getAbsolutePath() + "/" + username));
        sd_state = view.findViewById(R.id.pb_down_progress);
        state.setText("已经占用内存" + dirSize + "MB,剩余" + availaleSize + "MB可用");
        // The bar's max is the free space cast to int and its progress is the folder size, both in
        // the unit the label calls MB.
        sd_state.setMax((int) availaleSize);
        sd_state.setProgress(dirSize);


        dao = new DownDao(getActivity());
        downloadInfo = dao.getInfosInState(5);

        downloadInfo_sub.clear();

        //过滤属于该用户的下载记录
        for (int i = 0; i < downloadInfo.size(); i++) {
            if (downloadInfo.get(i).getSubCourse_id().split("_")[1].equals(username)) {
                downloadInfo_sub.add(downloadInfo.get(i));
            }
        }

        downloadInfo = downloadInfo_sub;

        courseTag.clear();
        courseMap.clear();
        for (int i = 0; i < downloadInfo.size(); i++) {
            if (courseMap.containsKey(downloadInfo.get(i).getCourse_id())) {
                courseMap.get(downloadInfo.get(i).getCourse_id()).add(downloadInfo.get(i));
            } else {
                //存放课程id
                courseTag.add(downloadInfo.get(i).getCourse_id());

                List<VedioDownloadInfo> vedioDownloadInfo = new ArrayList<>();
                vedioDownloadInfo.add(downloadInfo.get(i));
                courseMap.put(downloadInfo.get(i).getCourse_id(), vedioDownloadInfo);
            }

        }


        // The first resume creates and attaches the adapter; later resumes hand it the same map
        // again, and setData triggers the redraw.
        if (adapter != null) {
            adapter.setData(courseMap);
        } else {
            adapter = new DownDoneAdapter();
            mListView.setAdapter(adapter);
            adapter.setData(courseMap);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(downDoneReceiver);
    }

    /**
     * Each row is one course. getCount follows courseTag, while row content comes from downCourse,
     * which after setData is the fragment's own courseMap.
     */
    private class DownDoneAdapter extends BaseAdapter {
        Map<String, List<VedioDownloadInfo>> downCourse = new LinkedHashMap<>();

        private void setData(Map<String, List<VedioDownloadInfo>> downCourse) {
            this.downCourse = downCourse;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return courseTag.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.item_down_course, null);
            ImageView iv_down_class_pic = view.findViewById(R.id.iv_down_class_pic);
            TextView tv_down_class_title = view.findViewById(R.id.tv_down_class_title);
            TextView tv_down_class_num = view.findViewById(R.id.tv_down_class_num);
            TextView tv_downed_class_num = view.findViewById(R.id.tv_downed_class_num);


            // Picture and title come from the course's first record; the count is how many
            // finished records the course has.
            imageLoader.DisplayImage(downCourse.get(courseTag.get(position)).get(0).getNewsPic(), iv_down_class_pic);
            tv_down_class_title.setText(downCourse.get(courseTag.get(position)).get(0).getCourse_name() + "");
            tv_downed_class_num.setText(downCourse.get(courseTag.get(position)).size() + "节");

            return view;
        }
    }

}
