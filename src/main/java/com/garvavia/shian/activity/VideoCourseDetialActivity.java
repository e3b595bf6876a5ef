/*
 * Plays a course's videos in a Vitamio player and shows the course's details, catalog and reviews
 * in three tabs below it. initView splits an optional "?key=value" chapter id off the "courseUrl"
 * extra, builds the tabs and requests the course detail. The response fills the fragments,
 * restores the saved item and play offset from a SharedPreferences file named after the course id,
 * and calls initPlay, which picks a media URL and hands it to VedioPlay. changPlay switches items,
 * and it and the back arrow, pause, completion and the back key all report watch progress through
 * postUserWatcher. A main-thread Handler carries title updates, top-bar toggling, the delayed seek
 * after preparation and the periodic isOnline call.
 */
package com.garvavia.shian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.adapter.FragmentAdapter;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.code.AESHelper;
import com.garvavia.shian.entitys.SubHttpResult;
import com.garvavia.shian.fragment.VideoCourseCatalogFragment;
import com.garvavia.shian.fragment.VideoCourseCommitFragment;
import com.garvavia.shian.fragment.VideoCourseDetialFragment;
import com.garvavia.shian.fragment.VideoCourseNoteFragment;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.utils.StringUtils;
import com.garvavia.shian.utils.VitaminUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情（视频播放）
 */
public class VideoCourseDetialActivity extends BaseActivity {

    /**
     * Message codes switched on by mHandler: set the title text, toggle the top bar, and seek to
     * the restored offset once the player is prepared.
     */
    private static final int SETTING_TITLE = 0x01;
    private static final int TOP_LAYOUT_STATE = 0x02;
    private static final int SEEK_POSITION = 0X03;
    private VideoView mVideo;
    private Button changSize;
    private LinearLayout fullSetting, fullCatalog,fullDownload,fullShare;
    private LinearLayout mLoadingTip;
    private RelativeLayout relativemain, top_layout;
    private VitaminUtils vitaminUtils;
    private TextView videoView;
    private TextView vedioTitle;
    private MediaController mediaController;
    /**
     * True while the player is in landscape full screen; the back arrow, the size button and the
     * popups all read it to decide between leaving and going back to portrait.
     */
    private boolean isFull = false;

    // tab
    private TabLayout tab_title;
    private ViewPager vp_pager;
    private List<Fragment> list_fragment;
    private List<String> list_title;
    private FragmentAdapter mFragmentAdapter;
    private VideoCourseDetialFragment mVideoCourseDetialFragment;
    private VideoCourseCatalogFragment mVideoCourseCatalogFragment;
    private VideoCourseCommitFragment mVideoCourseCommitFragment;
    private VideoCourseNoteFragment mVideoCourseNoteFragment;
    private CourseDetialBean mCourseDetialBean;
    private String mVideoTitle;
    private String courseUrl;
    private int screenWidth, screenHeight;
    /**
     * Index into the course's asset list of the item being played. It starts at 1, is replaced by
     * the saved item once data arrives, and is overridden by the index whose cid matches
     * mCurrentChapterCid.
     */
    private int mCurrentPosition = 1;
    /**
     * Resume offset in milliseconds. It is sought to after preparation when nonzero, and
     * subtracted from the current position to get the watch time of one session.
     */
    private int mCurrentPlayPosition;
    /**
     * Course id read from the per-course preferences; initPlay compares it with the loaded
     * course's cid to choose how media entries are scanned.
     */
    private String mCurrentCourseId;
    /**
     * Asset cid taken from the query part of the launch URL, or null when the URL has no query.
     */
    private String mCurrentChapterCid;
    /**
     * Preferences file named by the course cid and opened in onNext. initPlay writes
     * "vedio_play_type" into it, so it has to exist before initPlay runs.
     */
    private SharedPreferences vedioSp;
    private String dataString;
    /**
     * Login value "before_code", refreshed by postUserWatcher. changPlay calls postUserWatcher
     * just before it reads this field.
     */
    private String sessionId;
    private String ss;
    /**
     * Request URL for one asset's watch record, rebuilt on every changPlay from the course cid and
     * the new item's cid.
     */
    private String url_tos;
    private Timer timer;


    @Override
    public int getLayoutId() {
        return R.layout.activity_course_detial;
    }

    @Override
    public void initView() {
        // Hides the status bar for the whole activity. onConfigurationChanged sets the same flag
        // again for both orientations.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Vitamio.isInitialized(getApplicationContext());
        // Binds the player, controller and full-screen buttons before anything can start playback.
        init();
        courseUrl = getIntent().getStringExtra("courseUrl");
        // Splits at the first "?" only as a regex-escaped literal. For example "a/b?cid=42" gives
        // courseUrl "a/b" and mCurrentChapterCid "42". A URL with two "?" gives three parts, so no
        // chapter id is taken.
        String[] coursesUrls = courseUrl.split("\\?");
        courseUrl = coursesUrls[0];//课程URL
        if (coursesUrls.length == 2) {
            // The limit of -1 keeps a trailing empty part, so "cid=" yields "" instead of throwing
            // on index 1.
            mCurrentChapterCid = coursesUrls[1].split("=", -1)[1];
        }
        tab_title = findViewById(R.id.tab_title);
        vp_pager = findViewById(R.id.vp_pager);
        videoView = findViewById(R.id.title);
        // 添加适配器
        list_fragment = new ArrayList<Fragment>();
        mVideoCourseDetialFragment = VideoCourseDetialFragment.newInstance();
        mVideoCourseCatalogFragment = VideoCourseCatalogFragment.newInstance();
        mVideoCourseCommitFragment = VideoCourseCommitFragment.newInstance();
        list_fragment.add(mVideoCourseDetialFragment);
        list_fragment.add(mVideoCourseCatalogFragment);
        list_fragment.add(mVideoCourseCommitFragment);
        list_title = new ArrayList<String>();
        list_title.add("课程详情");
        list_title.add("课程目录");
        list_title.add("课程评价");

        mFragmentAdapter = new FragmentAdapter(
                this.getSupportFragmentManager(), list_fragment, list_title);
        vp_pager.setAdapter(mFragmentAdapter);
        // With three pages, a limit of 2 keeps every fragment alive, so the fragments filled in
        // onNext are not torn down when the user swipes away.
        vp_pager.setOffscreenPageLimit(2);
        tab_title.setupWithViewPager(vp_pager);
        // Everything that depends on the course (fragments, saved state, playback) waits for this
        // response.
        getCourseData();//获取课程数据
        // Posts message 10101 to mHandler, first after 1000 ms and then every 5000 ms, until
        // onDestroy cancels it. The handler runs isOnline() on the main thread instead of this Timer
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message m = new Message();
                m.what = 10101;
                mHandler.sendMessage(m);
            }
        }, 1000, 5000);
    }

    /**
     * Overrides dispatchMessage, so every message sent here, delayed or not, goes straight into
     * this switch on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case SETTING_TITLE:
                    vedioTitle.setText(mVideoTitle);
                    break;
                case TOP_LAYOUT_STATE:
                    controlMenuBar();
                    break;
                case SEEK_POSITION:
                    // A zero offset means nothing was saved or fetched, so playback simply starts
                    // from the beginning.
                    if (mCurrentPlayPosition != 0) {
                        mVideo.seekTo(mCurrentPlayPosition);
                    }
                    break;
                // Same literal code that the timer posts every 5000 ms.
                case 10101:
                    isOnline();
            }
        }
    };

    /**
     * 获取本课程详细数据
     */
    private void getCourseData() {
        if (courseUrl != null) {
            // Sends the stored login value with the detail request for courseUrl. The listener
            // below runs once with the parsed bean or the error.
            HttpMethods.getInstance(getSP("LOGIN").getString("before_code", null)).getCourseDetial(new ProgressSubscriber<>(new SubscriberOnNextListener<CourseDetialBean>() {
                @Override
                public void onNext(CourseDetialBean courseDetialBean) {

                    Log.e("CourseDetialBean====", courseDetialBean.toString());
                    if (courseDetialBean != null) {
                        // Saved state lives in a preferences file per course. Its defaults are
                        // item 1 and offset 0 when nothing was stored.
                        vedioSp = getSharedPreferences(courseDetialBean.getCid(), MODE_PRIVATE);
                        mCurrentCourseId = vedioSp.getString("vedio_play_course", null);
                        mCurrentPosition = vedioSp.getInt("vedio_play_current_item", 1);
                        mCurrentPlayPosition = vedioSp.getInt("vedio_play_current_position", 0);
                        // The loop never breaks, so with duplicate cids the last matching index
                        // wins. For assets with cids [x, y, y] and chapter y, mCurrentPosition
                        // becomes 2.
                        if (mCurrentChapterCid != null && !"".equals(mCurrentChapterCid) && courseDetialBean.getAssetList() != null) {
                            for (int r = 0; r < courseDetialBean.getAssetList().size(); r++) {
                                if ((courseDetialBean.getAssetList().get(r).getCid()).equals(mCurrentChapterCid)) {
                                    mCurrentPosition = r;
                                }
                            }
                        }
                        // Stored before the fragment calls and initPlay, because getCommitUrl and
                        // initPlay read this field rather than the argument.
                        mCourseDetialBean = courseDetialBean;
                        mVideoCourseCatalogFragment.setCatalogData(courseDetialBean, mCurrentPosition);// 传递目录数据过去
                        mVideoCourseDetialFragment.setCourseData(courseDetialBean);
                        mVideoCourseCommitFragment.initView(getCommitUrl());
                        initPlay();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(VideoCourseDetialActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
                    // Closes the screen, because nothing on it can work without the course data.
                    finish();
                }
            }, VideoCourseDetialActivity.this, true), courseUrl);
        } else {
            Toast.makeText(VideoCourseDetialActivity.this, "错误信息：无法获取本课程数据！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 播放视屏
     */
    private void initPlay() {
        // Both branches choose a URL for the current item with the same preference: 高清, then 标清,
        // then 无老师. In this branch the loop stops at the first media entry whose title matches any
        // label. So for titles [标清, 高清] it plays 标清 and stores type 2.
        if (mCurrentCourseId != null && mCourseDetialBean != null && mCurrentCourseId.equals(mCourseDetialBean.getCid())) {
            if (mCourseDetialBean != null && !"".equals(mCourseDetialBean)) {
                if (mCourseDetialBean.getAssetList() != null
                        && mCourseDetialBean.getAssetList().size() > 1
                        && mCourseDetialBean.getCdn_url() != null
                        && mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia() != null
                        && mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size() > 0) {
                    setVedioTitle(mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
                    String defUrl = null;
                    String gaoUrl = null;
                    String biaoUrl = null;
                    for (int i = 0; i < mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size(); i++) {
                        if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i)
                                .getTitle().equals("高清")) {
                            gaoUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                            // Stores the chosen quality as 1, 2 or 3 in the course's preferences,
                            // writing synchronously with commit.
                            vedioSp.edit().putInt("vedio_play_type", 1).commit();
                            break;
                        } else if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i)
                                .getTitle().equals("标清")) {
                            biaoUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                            vedioSp.edit().putInt("vedio_play_type", 2).commit();
                            break;
                        } else if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i)
                                .getTitle().equals("无老师")) {
                            defUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                            vedioSp.edit().putInt("vedio_play_type", 3).commit();
                            break;
                        }
                    }
                    // Plays the highest preferred quality that was found, trimmed of surrounding
                    // whitespace.
                    if (gaoUrl != null) {
                        VedioPlay(gaoUrl.trim(), mCurrentPosition);
                    } else if (biaoUrl != null) {
                        VedioPlay(biaoUrl.trim(), mCurrentPosition);
                    } else if (defUrl != null) {
                        VedioPlay(defUrl.trim(), mCurrentPosition);
                    } else {
                        Toast.makeText(VideoCourseDetialActivity.this, "暂无视频！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(VideoCourseDetialActivity.this, "暂无视频", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Here every media entry is scanned and no loop breaks, so the last entry with each
            // label is kept. The stored type is the last label seen. For titles [标清, 高清] it plays
            // 高清, and the stored type ends as 1.
            if (mCourseDetialBean != null && !"".equals(mCourseDetialBean)) {
                if (mCourseDetialBean.getAssetList() != null
                        && mCourseDetialBean.getAssetList().size() > 1
                        && mCourseDetialBean.getCdn_url() != null
                        && mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia() != null
                        && mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size() > 0) {
                    setVedioTitle(mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
                    String defUrl = null;
                    String gaoUrl = null;
                    String biaoUrl = null;
                    for (int i = 0; i < mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size(); i++) {
                        if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i)
                                .getTitle().equals("高清")) {
                            gaoUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                            vedioSp.edit().putInt("vedio_play_type", 1).commit();
                        }
                        if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i)
                                .getTitle().equals("标清")) {
                            biaoUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                            vedioSp.edit().putInt("vedio_play_type", 2).commit();
                        }
                        if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i)
                                .getTitle().equals("无老师")) {
                            defUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                            vedioSp.edit().putInt("vedio_play_type", 3).commit();
                        }
                    }
                    // Same preference order as the other branch, applied after the full scan.
                    if (gaoUrl != null) {
                        VedioPlay(gaoUrl.trim(), mCurrentPosition);
                    } else if (biaoUrl != null) {
                        VedioPlay(biaoUrl.trim(), mCurrentPosition);
                    } else if (defUrl != null) {
                        VedioPlay(defUrl.trim(), mCurrentPosition);
                    } else {
                        Toast.makeText(VideoCourseDetialActivity.this, "暂无视频！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(VideoCourseDetialActivity.this, "暂无视频", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void init() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        am.adjustVolume(AudioManager.ADJUST_LOWER, 100);
        mVideo = findViewById(R.id.videoview);
        // In portrait the back arrow reports progress and closes the screen. In full screen it
        // only rotates back to portrait and hides the controller, and onConfigurationChanged then
        // resizes the layout.
        findViewById(R.id.ic_vedio_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFull) {
                    postUserWatcher();
                    finish();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mVideo.setVideoLayout(1, 0);
                    mediaController.hide();
                    isFull = false;
                }
            }
        });
        mVideo.setBufferSize(1024);
        mLoadingTip = findViewById(R.id.proglinelinerop);
        relativemain = findViewById(R.id.relativemain);
        top_layout = findViewById(R.id.top_layout);
        mediaController = new MediaController(this);
        // Both the shown and the hidden callbacks call controlMenuBar, so the top bar slides in
        // and out together with the controller.
        mediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                controlMenuBar();
            }
        });
        mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
            @Override
            public void onHidden() {
                controlMenuBar();
            }
        });
        mediaController.setAnchorView(mVideo);
        mVideo.setMediaController(mediaController);
        mVideo.requestFocus();
        vedioTitle = findViewById(R.id.title);
        fullDownload = findViewById(R.id.ll_course_down);
        fullShare = findViewById(R.id.ll_course_share);
        fullSetting = findViewById(R.id.ll_course_setting);
        fullCatalog = findViewById(R.id.ll_course_catalog);
    }

    /**
     * Turns the media path into a full play path using the course CDN URL, then waits for the
     * player to prepare. The title comes from mCurrentPosition, not from the position argument.
     */
    public void VedioPlay(String videoPath, final int position) {
        setVedioTitle(mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
        String playPath = StringUtils.getDefaultPlayPath(videoPath, mCourseDetialBean.getCdn_url(), this);
        Log.e("playPath===", playPath + "");
        mVideo.setVideoPath(playPath);
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek to mCurrentPlayPosition is posted through mHandler 500 ms after
                // preparation, so it runs on the main thread after playSetting.
                mHandler.sendEmptyMessageDelayed(SEEK_POSITION, 500);
                mLoadingTip.setVisibility(View.GONE);
                playSetting(mp);
            }
        });
    }

    /**
     * Reports progress for the old item first, because postUserWatcher reads mCurrentPosition and
     * mCurrentPlayPosition, which the next two lines overwrite.
     */
    public void changPlay(int position, boolean isCatalogClick) {
        postUserWatcher();
        mCurrentPlayPosition = 0;
        mCurrentPosition = position;
        url_tos = "http://api.example:8083/shian_app_getOneRecord.jspx?contentId=" + mCourseDetialBean.getCid() + "&assetid=" + mCourseDetialBean.getAssetList().get(mCurrentPosition).getCid();
        if (isCatalogClick) {
            // Only a catalog tap repaints the catalog's highlighted row.
            mVideoCourseCatalogFragment.setRefresh(position);// 针对点击目录之后，目录变色
        }
        HttpMethods.getInstance(sessionId).postCourseData(new ProgressSubscriber<>(new SubscriberOnNextListener<CourseDetialBean>() {
            @Override
            public void onNext(CourseDetialBean courseDetialBean) {
                String watchTime = courseDetialBean.getWatchTime();
                if (watchTime != null && !watchTime.equals("") && !watchTime.equals("null")) {
                    // watchTime is in seconds and may be fractional. For example "12.7" is parsed
                    // to 12.7, truncated to 12, and becomes a 12000 ms resume offset.
                    mCurrentPlayPosition = new Float(watchTime).intValue() * 1000;
                }
                initPlay();
            }

            @Override
            public void onError(Throwable e) {
                // If the record request fails, the new item still plays, starting from offset 0.
                initPlay();
            }
        }, VideoCourseDetialActivity.this, true), url_tos);
    }

    public void postUserWatcher() {

        // Reports only when the current index points at an existing asset and the player has
        // advanced past 0 ms, so nothing is sent before playback starts.
        if (mCourseDetialBean != null && mCourseDetialBean.getAssetList() != null
                && mCourseDetialBean.getAssetList().size() > mCurrentPosition && mCourseDetialBean.getAssetList().get(mCurrentPosition) != null) {
            if (mVideo.getCurrentPosition() > 0 && mediaController != null) {
                // Builds a JSON record of the current item, encrypts its text with AESHelper and
                // posts the ciphertext with the login value.
                AESHelper aesHelper = new AESHelper();//加密
                //构造json串
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("key", getKey());
                    jsonObject.put("contentId", mCourseDetialBean.getCid());//课程id
                    jsonObject.put("contentName", mCourseDetialBean.getTitle());//课程名称
                    jsonObject.put("assetsId", mCourseDetialBean.getAssetList().get(mCurrentPosition).getCid());//视频id
                    jsonObject.put("assetsName", mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());//视频名称
                    // Player values are in milliseconds, and integer division truncates them to
                    // whole seconds. For example 95500 ms gives "95".
                    jsonObject.put("sumTime", mVideo.getDuration() / 1000 + "");//视频总时长，单位：秒
                    jsonObject.put("watchTime", mVideo.getCurrentPosition() / 1000 + "");//上次观看时长单位：秒
                    // Time watched since the resume point. At position 95000 ms with resume offset
                    // 30000 ms this sends "65".
                    jsonObject.put("actwatchTime", (mVideo.getCurrentPosition() - mCurrentPlayPosition) / 1000 + "");//单次观看时长，单位：秒
                    jsonObject.put("playTime", mVideo.getCurrentPosition() / 1000 + "");//当前播放到哪个位置时长，单位：秒
                } catch (JSONException e) {
                    // On a JSON error the partly filled object is still encrypted and sent.
                    e.printStackTrace();
                }

                dataString = aesHelper.encrypt(jsonObject.toString());
                //获取COOKID
                sessionId = getSP("LOGIN").getString("before_code", null);
                HttpMethods.getInstance(sessionId).postCoursePlayData(new ProgressSubscriber<>(new SubscriberOnNextListener<SubHttpResult>() {
                    @Override
                    public void onNext(SubHttpResult subHttpResult) {
                        Log.e("SubHttpResult=", subHttpResult.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(VideoCourseDetialActivity.this, "错误信息：" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }, VideoCourseDetialActivity.this, false), dataString);
            }
        }
    }

    //生成key
    public String getKey() {
        // Builds the key from the current milliseconds plus three random digits, each 0 to 9.
        // Millis 123456 with digits 0, 4, 2 give "123456042". A leading zero is kept, so the
        // suffix is always three characters.
        long timeMills = System.currentTimeMillis();
        Random rand = new Random();
        String randomDigits = "";
        for (int i = 0; i < 3; i++) {
            randomDigits = randomDigits + rand.nextInt(10);
        }
        return String.valueOf(timeMills) + randomDigits;
    }

    public void setVedioTitle(String title) {
        mVideoTitle = title;
        // The text itself is set when mHandler handles SETTING_TITLE on the main thread.
        mHandler.sendEmptyMessage(SETTING_TITLE);
    }

    /**
     * Runs on every preparation, so each new video gets a new VitaminUtils and listeners that
     * replace the previous ones.
     */
    private void playSetting(final MediaPlayer mp) {
        vitaminUtils = new VitaminUtils();
        mediaController.hide();
        // With instant seeking off, the controller's seek bar seeks only when the drag ends.
        mediaController.setInstantSeeking(false);
        changSize = mediaController.getChangSize();
        // The size button's icon shows the action it offers: shrink in full screen, enlarge in
        // portrait.
        if (isFull) {
            changSize.setBackgroundResource(R.mipmap.btn_2small_normal);
        } else {
            changSize.setBackgroundResource(R.mipmap.btn_2large_normal);
        }
        mVideo.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                vitaminUtils.hideCourseSettingPop();
                vitaminUtils.hideCourseTypePop();
                vitaminUtils.hidePlaySpeedPop();
                // Returning false leaves the touch unconsumed, so the player still handles it
                // after the three popups are closed.
                return false;
            }
        });
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                postUserWatcher();
            }
        });
        // Playback speed goes back to 1.0 for each newly prepared video.
        mp.setPlaybackSpeed(1.0f);
        changSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.hide();
                if (!isFull) {
                    // Only the orientation and the flag change here. The container size and the
                    // visibility of the full-screen buttons are set in onConfigurationChanged when
                    // the rotation arrives.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mVideo.setVideoLayout(1, 0);
                    isFull = true;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mVideo.setVideoLayout(1, 0);
                    isFull = false;
                }
            }
        });
        fullCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current full-screen state, screen size and item index to the catalog
                // popup, then hides the controller and the top bar.
                vitaminUtils.courseAbout(VideoCourseDetialActivity.this, top_layout, mCourseDetialBean, isFull, screenWidth, screenHeight, mCurrentPosition, fullCatalog);
                mediaController.hide();
                top_layout.setVisibility(View.GONE);
            }
        });
        fullSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quality popup for the current asset, passing the player and CDN URL
                // along with it.
                vitaminUtils.playTypeChange(VideoCourseDetialActivity.this, top_layout, fullSetting, mVideo, mCourseDetialBean.getAssetList().get(mCurrentPosition), mCourseDetialBean.getCdn_url(), isFull, screenWidth);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size is read first so the new layout uses the rotated width and height.
        getVideoHeightAndWeight();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Landscape gives the player container the whole screen and shows the four full-screen
            // buttons.
            ViewGroup.LayoutParams linearParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            fullCatalog.setVisibility(View.VISIBLE);
            fullDownload.setVisibility(View.VISIBLE);
            fullSetting.setVisibility(View.VISIBLE);
            fullShare.setVisibility(View.VISIBLE);
            relativemain.setLayoutParams(linearParams);
            mVideo.setVedioLayout(screenWidth, screenHeight);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Portrait uses the fixed height from the dimension resource for the player area.
            int videoHeight = getResources().getDimensionPixelOffset(R.dimen.vedio_height);
            // 关闭另外三个按钮
            fullCatalog.setVisibility(View.GONE);
            fullDownload.setVisibility(View.GONE);
            fullSetting.setVisibility(View.GONE);
            fullShare.setVisibility(View.GONE);
            ViewGroup.LayoutParams linearParams = new RelativeLayout.LayoutParams(screenWidth, videoHeight);
            relativemain.setLayoutParams(linearParams);
        }
    }

    // 获取视频的高度和宽度
    public void getVideoHeightAndWeight() {
        // screenWidth and screenHeight are filled only here, so they keep their default until the
        // first configuration change.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
    }

    protected void controlMenuBar() {
        // Slides the top bar out only when it is visible and the controller is hidden. GONE is set
        // when the animation ends. Every other case makes the bar visible and slides it in.
        if (top_layout.getVisibility() == View.VISIBLE && !(mediaController.isShowing())) {
            // Cancels any running slide so the new animation starts from a clean state.
            top_layout.clearAnimation();

            Animation animation = AnimationUtils.loadAnimation(
                    VideoCourseDetialActivity.this, R.anim.option_leave_from_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    top_layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            top_layout.startAnimation(animation);
        } else {

            top_layout.setVisibility(View.VISIBLE);
            top_layout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(
                    VideoCourseDetialActivity.this, R.anim.option_entry_from_top);
            top_layout.startAnimation(animation);
        }
    }

    public String getCommitUrl() {
        if (mCourseDetialBean != null) {
            // Null until the course data has arrived.
            return mCourseDetialBean.getComment_url();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Stops the periodic 10101 messages so the handler no longer calls isOnline after the
        // screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback when returning to the screen if the player is not already playing.
        if (mVideo != null && !mVideo.isPlaying()) {
            mVideo.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports before pausing, so the position sent is the one at the moment the screen lost
        // focus.
        if (mVideo != null && mVideo.isPlaying()) {
            postUserWatcher();
            mVideo.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports progress and then falls through to the default handling. Unlike the
        // back arrow, it does not check isFull.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postUserWatcher();
        }
        return super.onKeyDown(keyCode, event);
    }
}
