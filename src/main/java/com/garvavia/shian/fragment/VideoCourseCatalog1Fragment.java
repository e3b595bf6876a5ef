/*
 * Shows a course's catalog in a vertical RecyclerView and passes taps back to the hosting player
 * activity. The host must let onCreateView run first, because it builds the adapter. It then calls
 * setCatalogData, which stores the course, refills the adapter and starts a progress request keyed
 * by the course's cid. Progress arrives asynchronously and is pushed into the same adapter, and
 * the host can also push progress or re-mark an item through the two setRefresh overloads.
 */
package com.garvavia.shian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.activity.VideoCourseDetial1Activity;
import com.garvavia.shian.activity.VideoCourseDetial2Activity;
import com.garvavia.shian.adapter.CourseCatalog1Adapter;
import com.garvavia.shian.bean.CourseDetial1Bean;
import com.garvavia.shian.bean.CourseProgressBean;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;

/**
 * Catalog list for one video course, hosted by VideoCourseDetial1Activity or
 * VideoCourseDetial2Activity. The list starts empty and is filled later through setCatalogData.
 */
public class VideoCourseCatalog1Fragment extends Fragment {
    private View view;
    private RecyclerView mRecyclerView;
    private CourseCatalog1Adapter mCourseCatalogAdapter;
    private CourseDetial1Bean courseDetialBean;
    private String ss;

    public static VideoCourseCatalog1Fragment newInstance() {
        return new VideoCourseCatalog1Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_course_catalog, container, false);
        initView();
        return view;
    }

    private void initView() {
        mRecyclerView = view.findViewById(R.id.rv_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // On first creation courseDetialBean is still null, because setCatalogData cannot run
        // before this adapter exists; the real content arrives later through refreshData.
        mCourseCatalogAdapter = new CourseCatalog1Adapter(getActivity(), courseDetialBean);
        mRecyclerView.setAdapter(mCourseCatalogAdapter);
        // The click casts the host to VideoCourseDetial2Activity or VideoCourseDetial1Activity, so
        // any other host activity throws ClassCastException. It also reads courseDetialBean, so
        // setCatalogData must have run, and position indexes getAssetList().
        mCourseCatalogAdapter.setOnItemClickListener(new CourseCatalog1Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (getActivity() instanceof VideoCourseDetial2Activity) {
                    ((VideoCourseDetial2Activity) getActivity()).changPlay(position, false);
                    ((VideoCourseDetial2Activity) getActivity()).setVedioTitle(courseDetialBean.getAssetList().get(position).getTitle());
                } else {
                    ((VideoCourseDetial1Activity) getActivity()).changPlay(position, false);
                    ((VideoCourseDetial1Activity) getActivity()).setVedioTitle(courseDetialBean.getAssetList().get(position).getTitle());
                }
                // Runs after the host has switched playback, so the adapter can redraw the tapped
                // item.
                mCourseCatalogAdapter.refreshItem(position);
            }
        });
    }

    /**
     * Must be called after onCreateView, since before it mCourseCatalogAdapter is null and this
     * throws. The course is stored before the request so that getCourseProgress can read its cid
     * and the click listener its asset list.
     */
    public void setCatalogData(CourseDetial1Bean courseDetialBean, int position) {
        this.courseDetialBean = courseDetialBean;
        mCourseCatalogAdapter.refreshData(courseDetialBean, position);
        getCourseProgress();
    }

    private void getCourseProgress() {
        //网络请求返回数据
        String cookie = getActivity().getSharedPreferences("LOGIN", getActivity().MODE_PRIVATE).getString("before_code", null);
        HttpMethods.getInstance(cookie).getCourseProgress(new ProgressSubscriber<CourseProgressBean>(new SubscriberOnNextListener<CourseProgressBean>() {
            @Override
            public void onNext(CourseProgressBean courseProgressBean) {
                // A null result only shows a short failure toast and leaves the adapter's progress
                // as it was.
                if (courseProgressBean != null) {
                    mCourseCatalogAdapter.refreshItemProgressData(courseProgressBean);
                } else {
                    Toast.makeText(getActivity(), "课程进度数据获取失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Request or parsing failures show the exception text instead of updating
                // progress.
                Toast.makeText(getActivity(), "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }, getActivity(), false), courseDetialBean.getCid());
    }

    /**
     * Makes the same adapter call as the click listener, for when the host changes the playing
     * item itself.
     */
    public void setRefresh(int position) {
        mCourseCatalogAdapter.refreshItem(position);
    }

    /**
     * 更新进度信息
     */
    public void setRefresh(CourseProgressBean mCourseProgressBean) {
        // Takes progress from the host and feeds it through the same adapter path as a successful
        // getCourseProgress, with no network request.
        mCourseCatalogAdapter.refreshItemProgressData(mCourseProgressBean);
    }


}
