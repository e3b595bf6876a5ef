/*
 * Screen for one audio course that shows course detail, catalogue and review pages in a swipeable
 * pager with matching tabs, and shows or hides a top title bar with slide animations.
 * BaseActivity's onCreate inflates the layout named by getLayoutId and then calls initView, which
 * builds the fragments and links the pager to the tab strip. Showing or hiding the top bar is
 * driven by TOP_LAYOUT_STATE messages sent to mHandler, which run controlMenuBar on the thread
 * that created the activity.
 */
package com.garvavia.shian.activity;

import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvavia.shian.R;
import com.garvavia.shian.adapter.FragmentAdapter;
import com.garvavia.shian.fragment.AudioCourseCatalogFragment;
import com.garvavia.shian.fragment.AudioCourseCommitFragment;
import com.garvavia.shian.fragment.AudioCourseDetialFragment;
import com.garvavia.shian.fragment.AudioCourseNoteFragment;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频课程详情
 */
public class AudioCourseDetialActivity extends BaseActivity {
    private TabLayout tab_title;
    private ViewPager vp_pager;
    /**
     * Pages shown by the pager; the page at index i pairs with the title at index i in list_title.
     */
    private List<Fragment> list_fragment;
    private List<String> list_title;
    private FragmentAdapter mFragmentAdapter;
    private Button changSize;
    private LinearLayout mLoadingTip;
    private MediaController mediaController;

    private int screenHeight;
    private int screenWidth;
    private boolean isFull = false;
    private AudioCourseDetialFragment mAudioCourseDetialFragment;
    private AudioCourseCatalogFragment mAudioCourseCatalogFragment;
    private AudioCourseNoteFragment mAudioCourseNoteFragment;
    private AudioCourseCommitFragment mAudioCourseCommitFragment;
    private RelativeLayout relativemain;
    private VideoView mVideo;
    private TextView vedioTitle;
    /**
     * Message code that makes mHandler toggle the top title bar through controlMenuBar.
     */
    private static final int TOP_LAYOUT_STATE = 2;

    private static final int SEEK_POSITION = 3;
    private RelativeLayout top_layout;
    /**
     * Created during field initialisation without a Looper argument, so it binds to the looper of
     * the thread constructing the activity, normally the main thread.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case TOP_LAYOUT_STATE:
                    controlMenuBar();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_audio_detial;
    }

    @Override
    public void initView() {
        tab_title = findViewById(R.id.tab_title);
        vp_pager = findViewById(R.id.vp_pager);
        list_fragment = new ArrayList<>();
        mAudioCourseDetialFragment = AudioCourseDetialFragment.newInstance();
        mAudioCourseCatalogFragment = AudioCourseCatalogFragment.newInstance();
        mAudioCourseNoteFragment=AudioCourseNoteFragment.newInstance();
        mAudioCourseCommitFragment =AudioCourseCommitFragment.newInstance();
        // Insertion order fixes tab order: detail at 0, catalogue at 1, review at 2.
        list_fragment.add(mAudioCourseDetialFragment);
        list_fragment.add(mAudioCourseCatalogFragment);
        list_fragment.add(mAudioCourseCommitFragment);
        list_title = new ArrayList<>();
        list_title.add("课程详情");
        list_title.add("课程目录");
        list_title.add("课程评价");

        // The adapter receives both lists, so their sizes and orders must stay aligned when a page
        // is added or moved.
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), list_fragment, list_title);
        vp_pager.setAdapter(mFragmentAdapter);
        // Binding after setAdapter lets the tab layout create one tab per adapter page, labelled
        // from the adapter's titles.
        tab_title.setupWithViewPager(vp_pager);

    }
    /**
     * top标题栏显示或隐藏
     */
    protected void controlMenuBar() {

        // Hides the bar only when it is visible and the media controller is not on screen; any
        // other state, including a bar that is already gone, takes the show path.
        if (top_layout.getVisibility() == View.VISIBLE && !mediaController.isShowing()) {
            // Cancels any running enter animation so the two animations do not overlap.
            top_layout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only after the slide-out finishes; setting GONE earlier
                    // would cut the animation off.
                    top_layout.setVisibility(View.GONE);
                }
            });
            top_layout.startAnimation(animation);
        } else {
            // Made visible before the animation starts, because a gone view is not drawn and its
            // animation would not be seen.
            top_layout.setVisibility(View.VISIBLE);
            top_layout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
            top_layout.startAnimation(animation);

        }
    }

}
