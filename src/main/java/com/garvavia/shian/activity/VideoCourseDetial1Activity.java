/*
 * Plays the videos of one course with Vitamio and shows the course's detail and catalog pages in
 * tabs below the player. initView reads a course URL from the intent and splits off an optional
 * chapter id. It builds the two tab fragments and calls getCourseData. Its success callback
 * restores saved progress from a SharedPreferences file named by the course cid, picks an asset
 * index, fills both fragments and calls initPlay, which chooses a media URL for VedioPlay.
 * mCurrentPosition (asset index) and mCurrentPlayPosition (resume offset in ms) are shared across
 * loading, switching, saving and reporting. postUserWatcher reports progress in encrypted JSON,
 * and saveCourseInfo stores it locally.
 */
package com.garvavia.shian.activity;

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
import com.garvavia.shian.bean.CourseDetial1Bean;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.code.AESHelper;
import com.garvavia.shian.entitys.SubHttpResult;
import com.garvavia.shian.fragment.VideoCourseCatalog1Fragment;
import com.garvavia.shian.fragment.VideoCourseCommitFragment;
import com.garvavia.shian.fragment.VideoCourseDetial1Fragment;
import com.garvavia.shian.fragment.VideoCourseNoteFragment;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.utils.StringUtils;
import com.garvavia.shian.utils.Vitamin1Utils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoCourseDetial1Activity extends BaseActivity {

    private TabLayout tab_title;
    private ViewPager vp_pager;
    private FragmentAdapter mFragmentAdapter;
    private List<Fragment> list_fragment;
    private List<String> list_title;
    private VideoCourseDetial1Fragment mVideoCourseDetialFragment;
    private VideoCourseCatalog1Fragment mVideoCourseCatalogFragment;
    private VideoCourseCommitFragment mVideoCourseCommitFragment;
    private VideoCourseNoteFragment mVideoCourseNoteFragment;
    /**
     * Holds the intent's course URL, cut down in initView to the part before the first '&'.
     */
    private String courseUrl;
    private Button changSize;
    private LinearLayout fullCatalog, fullDownload, fullShare, fullSetting;
    private VideoView mVideo;
    private RelativeLayout  top_layout;
    private LinearLayout  mLoadingTip;
    private RelativeLayout  relativemain;
    private MediaController mediaController;
    /**
     * Tracks whether landscape mode was requested by changSize; it picks the changSize icon and
     * whether the back icon exits or returns to portrait.
     */
    private boolean isFull = false;
    /**
     * Filled by getVideoHeightAndWeight on each configuration change, so both stay 0 until the
     * first change; passed to the Vitamin1Utils pop-ups.
     */
    private int screenHeight, screenWidth;
    private String  sessionId;
    private String dataString;
    /**
     * Record query URL built by changPlay for the newly selected asset.
     */
    private String url_tos;
    private Timer timer;
    /**
     * Course cid saved by saveCourseInfo; when it equals the loaded course's cid, initPlay takes
     * the first-match branch.
     */
    private String mCurrentCourseId;
    private TextView vedioTitle;
    /**
     * Index into the course's asset list of the item being played; starts at 1, not 0.
     */
    private int mCurrentPosition = 1;
    /**
     * Preferences file named after the course cid, so saved progress is kept per course.
     */
    private SharedPreferences vedioSp;
    private CourseDetial1Bean mCourseDetialBean;
    private Vitamin1Utils vitaminUtils;
    private String mCurrentChapterCid;
    /**
     * Message codes handled by mHandler; 10101 is the timer's code.
     */
    private static final int SETTING_TITLE = 1;
    private static final  int TOP_LAYOUT_STATE=2;
    private static final  int SEEK_POSITION=3;
    @Override
    public int getLayoutId() {
        return R.layout.activity_course_detial1;
    }


    /**
     * Created as a field with the no-argument constructor, so it uses the looper of the thread
     * building the activity, the main thread. Overriding dispatchMessage handles every message
     * here directly. Views are therefore touched only on that thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case SETTING_TITLE:
                    // Reads mVideoTitle when the message is handled, so the latest title set wins
                    // if several messages are queued.
                    vedioTitle.setText(mVideoTitle);
                    break;
                case TOP_LAYOUT_STATE:
                    controlMenuBar();
                    break;
                case SEEK_POSITION:
                    // An offset of 0 means start from the beginning, so no seek is made.
                    if(mCurrentPlayPosition!=0){
                        mVideo.seekTo(mCurrentPlayPosition);
                    }
                    break;
                case 10101:
                    isOnline();
            }
        }
    };

    /**
     * Looked up with the same id as vedioTitle in init.
     */
    private TextView videoView;

    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Vitamio.isInitialized(getApplicationContext());
        // Wires the player views and the controller before anything can start playback.
        init();
        courseUrl=getIntent().getStringExtra("courseUrl");
       // For "abc&cid=42" urls is ["abc", "cid=42"], courseUrl becomes "abc" and the chapter id
       // "42". With two or more '&' the length is above 2 and no chapter id is read.
       String[] urls=courseUrl.split("\\&");
        courseUrl=urls[0];
        if(urls.length==2){
            // The -1 limit keeps a trailing empty value, so "cid=" yields an empty chapter id,
            // which getCourseData treats as none.
            String[] chapterParam=urls[1].split("=", -1);
            mCurrentChapterCid=chapterParam[1];
        }
        tab_title = findViewById(R.id.tab_title);
        vp_pager = findViewById(R.id.vp_pager);

        videoView = findViewById(R.id.title);

        // Fragments and titles are added in the same order, so each title pairs with the fragment
        // at its index.
        list_fragment = new ArrayList<>();
        mVideoCourseDetialFragment = VideoCourseDetial1Fragment.newInstance(1);
        mVideoCourseCatalogFragment = VideoCourseCatalog1Fragment.newInstance();

        list_fragment.add(mVideoCourseDetialFragment);
        list_fragment.add(mVideoCourseCatalogFragment);

        list_title = new ArrayList<>();
        list_title.add("课程详情");
        list_title.add("课程目录");

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),list_fragment,list_title);
        vp_pager.setAdapter(mFragmentAdapter);
        /*给TabLayout设置ViewPager，将他手动绑定起来*/
        tab_title.setupWithViewPager(vp_pager);

        // Asynchronous; playback starts only from the success callback.
        getCourseData(courseUrl);



        // TimerTask runs on the timer thread, so it posts message 10101 to mHandler and isOnline
        // runs on the main thread. The first run is after 1 s, then every 5 s until onDestroy.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 10101;
                mHandler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000, 5000);

    }




    /**
     * Reads the session id from the LOGIN preferences under before_code. This local shadows the
     * sessionId field and does not set it; changPlay uses the field, which postUserWatcher
     * assigns. A failed request shows the error and finishes the activity, as does a null URL.
     */
    public void getCourseData(String courseUrl) {
        if(courseUrl!=null){
            String sessionId = getSP("LOGIN").getString("before_code", null);
            HttpMethods.getInstance(sessionId).getCourse1Detial(new ProgressSubscriber<>(new SubscriberOnNextListener<CourseDetial1Bean>() {
                @Override
                public void onNext(CourseDetial1Bean courseDetialBean) {
                    Log.e("CourseDetialBean====", courseDetialBean.toString());
                    if(courseDetialBean!=null){
                        // The cid names the preferences file, so the values read below belong to
                        // this course only.
                        vedioSp=getSharedPreferences(courseDetialBean.getCid(),MODE_PRIVATE);
                        mCurrentCourseId = vedioSp.getString("vedio_play_course", null);
                        mCurrentPosition = vedioSp.getInt("vedio_play_current_item", 1);
                        // Restored offset in ms; it is applied by the SEEK_POSITION message once
                        // the player is prepared.
                        mCurrentPlayPosition =vedioSp.getInt("vedio_play_current_position",0);
                        // A chapter id from the URL selects the last asset with that cid, and
                        // the saved index stays if none matches. With no chapter id (null or
                        // empty), the index is reset to 1, discarding the saved item index.
                        if(mCurrentChapterCid!=null&&(!"".equals(mCurrentChapterCid))&&(courseDetialBean.getAssetList()!=null)){
                            for(int i = 0; i<courseDetialBean.getAssetList().size(); i++){
                                if(courseDetialBean.getAssetList().get(i).getCid().equals(mCurrentChapterCid)){
                                    mCurrentPosition=i;
                                }
                            }
                        }else {
                            mCurrentPosition=1;
                        }

                        // Stored before initPlay, which reads the field rather than a parameter.
                        mCourseDetialBean = courseDetialBean;
                        // The catalog fragment receives the same index that initPlay is about to
                        // play.
                        mVideoCourseCatalogFragment.setCatalogData(courseDetialBean, mCurrentPosition);
                        mVideoCourseDetialFragment.setCourseData(courseDetialBean);

                        initPlay();
                    }
                }
                @Override
                public void onError(Throwable errorMessage) {
                    Log.e("错误信息errorMessage====", errorMessage.toString());
                    Toast.makeText(VideoCourseDetial1Activity.this, "错误信息：" + errorMessage.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }, this,true),courseUrl);
        }else {
            Toast.makeText(VideoCourseDetial1Activity.this, "错误信息：无法获取本课程数据！", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Both branches need more than one asset and a cdn URL, and show a toast otherwise. The
     * branches differ only in how the media list is scanned. When the saved course id matches the
     * loaded one, the loop stops at the first entry whose title is any of the three. Otherwise
     * every entry is scanned, the last URL of each title is kept, and 高清 is preferred over 标清 over
     * 无老师. For media titled [标清, 高清], the first branch plays the 标清 URL and the second plays the
     * 高清 URL.
     */
    private void initPlay() {
        String url_hd = null;
        String url_std = null;
        String url_low = null;
        if (mCurrentCourseId != null && mCourseDetialBean != null && (mCurrentCourseId.equals(mCourseDetialBean.getCid()))) {

            if(mCourseDetialBean != null&&!"".equals(mCourseDetialBean)){
                // A list of exactly one asset counts as having no video here.
                if (mCourseDetialBean.getAssetList() != null && mCourseDetialBean.getAssetList().size() > 1&&mCourseDetialBean.getCdn_url()!=null) {
                    if(mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia()!=null&&mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size()>0){
                        setVedioTitle(mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
                        for (int i = 0; i < mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size(); i++) {
                            if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("高清")) {
                                url_hd = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                                // commit writes to disk synchronously on the main thread; each
                                // match overwrites the stored type.
                                vedioSp.edit().putInt("vedio_play_type",1).commit();//高清
                                break;
                            }else if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("标清")) {
                                url_std = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                                vedioSp.edit().putInt("vedio_play_type",2).commit();//标清
                                break;
                            } else if(mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("无老师")){
                                url_low = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                                vedioSp.edit().putInt("vedio_play_type",3).commit();//无老师
                                break;
                            }
                        }
                        // Only one URL can be set in this branch, so this chain just finds which
                        // one.
                        if (url_hd != null) {
                            // trim drops surrounding whitespace from the server URL before it is
                            // turned into a play path.
                            VedioPlay(url_hd.trim(), mCurrentPosition);
                        } else if (url_std != null) {
                            VedioPlay(url_std.trim(), mCurrentPosition);
                        } else if (url_low != null) {
                            VedioPlay(url_low.trim(), mCurrentPosition);
                        } else {
                            Toast.makeText(VideoCourseDetial1Activity.this, "暂无视频！", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(VideoCourseDetial1Activity.this, "暂无视频", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(VideoCourseDetial1Activity.this, "暂无视频", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Runs for a new course or when no saved course id exists.
            if(mCourseDetialBean != null&&!"".equals(mCourseDetialBean)){
                if (mCourseDetialBean.getAssetList() != null && mCourseDetialBean.getAssetList().size() > 1&&mCourseDetialBean.getCdn_url()!=null) {
                    if(mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia()!=null&&mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size()>0){
                        setVedioTitle(mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
                        // No break here: a later entry with the same title replaces an earlier
                        // URL, and the stored type ends as that of the last matching entry.
                        for (int i = 0; i < mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size(); i++) {
                            if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("高清")) {
                                url_hd = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                                vedioSp.edit().putInt("vedio_play_type",1).commit();//高清

                            }
                            if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("标清")) {
                                url_std = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                                vedioSp.edit().putInt("vedio_play_type",2).commit();//标清

                            }
                            if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("无老师")) {
                                url_low = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                                vedioSp.edit().putInt("vedio_play_type",3).commit();//无老师

                            }
                        }

                        // Quality preference: 高清 first, then 标清, then 无老师.
                        if (url_hd != null) {
                            VedioPlay(url_hd.trim(), mCurrentPosition);
                        } else if (url_std != null) {
                            VedioPlay(url_std.trim(), mCurrentPosition);
                        } else if (url_low != null) {
                            VedioPlay(url_low.trim(), mCurrentPosition);
                        } else {
                            Toast.makeText(VideoCourseDetial1Activity.this, "暂无视频！", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(VideoCourseDetial1Activity.this, "暂无视频", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(VideoCourseDetial1Activity.this, "暂无视频", Toast.LENGTH_LONG).show();
                }
            }
        }


    }


    /**
     * Sets the ringer to normal, lowers the volume one step, and configures the video view and its
     * controller.
     */
    private void init() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.adjustVolume(AudioManager.ADJUST_LOWER , 100);

        mVideo =  findViewById(R.id.videoview);
        // When not full screen, progress is reported and the page closes. Local progress is still
        // saved by onPause if the video is playing. When full screen, it only returns to portrait.
        findViewById(R.id.ic_vedio_back).setOnClickListener(new View.OnClickListener() {//点击退出视频播放页
            @Override
            public void onClick(View v) {
                if (!isFull) {  //非全屏时退出页面
                    postUserWatcher();
                    finish();
                } else {   //全屏时切回竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // onConfigurationChanged then resizes relativemain to the portrait height.
                    mVideo.setVideoLayout(1, 0);
                    mediaController.hide();
                    isFull = false;
                }
            }
        });

        mVideo.setBufferSize(1024);

        mLoadingTip = findViewById(R.id.proglinelinerop);

        relativemain=findViewById(R.id.relativemain);
        top_layout=findViewById(R.id.top_layout);


        // Both listeners call controlMenuBar, so the top bar is re-evaluated each time the
        // controller appears or disappears.
        mediaController = new MediaController(this);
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


        // Full-screen-only buttons; onConfigurationChanged shows them in landscape and hides them
        // in portrait.
        fullDownload=findViewById(R.id.ll_course_down);
        fullShare=findViewById(R.id.ll_course_share);
        fullSetting=findViewById(R.id.ll_course_setting);
        fullCatalog=findViewById(R.id.ll_course_catalog);


    }

    private String mVideoTitle;
    private String  ss;
    /**
     * Resume offset in ms, taken from preferences or the server's watchTime and zeroed by
     * changPlay. It drives the post-prepare seek and is subtracted in actwatchTime.
     */
    private  int mCurrentPlayPosition;
    /**
     * postUserWatcher runs before setVideoPath, so it reads the position of whatever mVideo held
     * until now. The title and asset come from mCurrentPosition; the path combines the URL with
     * the course's cdn URL through StringUtils.
     */
    public void VedioPlay(String url, int currentPlayItem) {

        postUserWatcher();

        setVedioTitle(mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
        String playPath = StringUtils.getDefaultPlayPath(url, mCourseDetialBean.getCdn_url(), this);
        Log.e("playPath===",""+playPath);
        mVideo.setVideoPath(playPath);

        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek is posted 500 ms later through mHandler instead of being made at once.
                mHandler.sendEmptyMessageDelayed(SEEK_POSITION,500);
                mLoadingTip.setVisibility(View.GONE);
                // Controls are wired only after preparation, since playSetting needs the prepared
                // MediaPlayer.
                playSetting(mp);
            }
        });
    }



    /**
     * Switches to the asset at position. Progress of the current item is reported first, while
     * mCurrentPosition still points at it. The resume offset is zeroed, so the new item starts at
     * 0 unless the server returns a watch time. initPlay runs on both success and error, so a
     * failed query still plays from the start. setRefresh passes the new index to the catalog
     * fragment.
     */
    public void changPlay(int position, boolean setRefresh) {
        postUserWatcher();
        mCurrentPlayPosition =0;
        mCurrentPosition = position;
        url_tos = "http://api.example:8083/shian_app_getOneRecord.jspx?contentId=" + mCourseDetialBean.getCid()+"&assetid="+mCourseDetialBean.getAssetList().get(mCurrentPosition).getCid();
        if (setRefresh) {
            mVideoCourseCatalogFragment.setRefresh(mCurrentPosition);
        }
        HttpMethods.getInstance(sessionId).postCourseData(new ProgressSubscriber<>(new SubscriberOnNextListener<CourseDetialBean>() {
            @Override
            public void onNext(CourseDetialBean courseDetialBean) {
                String watchTime = courseDetialBean.getWatchTime();
                // Empty strings and the literal text "null" are treated as no watch time.
                if (watchTime!=null&&(!watchTime.equals(""))&&(!watchTime.equals("null"))) {
                    float wTime = new Float(watchTime);
                    // The cast binds before the multiply: "12.5" gives 12 * 1000 = 12000 ms, so
                    // fractions of a second are dropped.
                    mCurrentPlayPosition = (int) wTime*1000;
                }
                initPlay();
            }

            @Override
            public void onError(Throwable errorMessage) {
                initPlay();

            }
        }, this,true), url_tos);

    }

    public void postUserWatcher() {
        // Nothing is reported before the course data has loaded. It reports only when the asset
        // index is in range, playback has advanced past 0 ms and the controller exists.
        if (mCourseDetialBean != null && (mCourseDetialBean.getAssetList().size() > mCurrentPosition&&mCourseDetialBean.getAssetList().get(mCurrentPosition)!=null)&&mVideo.getCurrentPosition()>0&&mediaController != null) {

            // Times are sent in whole seconds by integer division. With a position of 65432 ms and
            // a resume offset of 12000 ms, watchTime and playTime are "65" and actwatchTime is
            // "53". If a put fails, the trace is printed and the fields put so far are still sent.
            AESHelper aesHelper = new AESHelper();

            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", getKey());
                jsonObject.put("contentId", mCourseDetialBean.getCid());
                jsonObject.put("contentName", mCourseDetialBean.getTitle());
                jsonObject.put("assetsId", mCourseDetialBean.getAssetList().get(mCurrentPosition).getCid());
                jsonObject.put("assetsName", mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
                jsonObject.put("sumTime", mVideo.getDuration() / 1000 + "");
                jsonObject.put("watchTime", mVideo.getCurrentPosition() / 1000 +"");
                jsonObject.put("actwatchTime", (mVideo.getCurrentPosition()-mCurrentPlayPosition) / 1000 +"");
                jsonObject.put("playTime", mVideo.getCurrentPosition() / 1000 + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The whole JSON text is encrypted and the resulting string is the request payload.
            dataString = aesHelper.encrypt(jsonObject.toString());

            // Stores the session id in the field that changPlay later uses.
            sessionId = getSP("LOGIN").getString("before_code", null);


            HttpMethods.getInstance(sessionId).postCoursePlayData(new ProgressSubscriber<>(new SubscriberOnNextListener<SubHttpResult>() {
                @Override
                public void onNext(SubHttpResult subHttpResult) {
                    Log.e("SubHttpResult=",subHttpResult.toString());
                }

                @Override
                public void onError(Throwable errorMessage) {
                    Log.e("errorMessage=",errorMessage.toString());
                    Toast.makeText(VideoCourseDetial1Activity.this, "错误信息：" + errorMessage.toString(), Toast.LENGTH_SHORT).show();
                }
            }, this,false), dataString);
        }
    }

    //生成key
    public String getKey() {

        // The key is the current epoch milliseconds followed by three random decimal digits; now =
        // 123456 with digits 7, 0, 4 gives "123456704".
        StringBuffer sb = new StringBuffer();
        long now = System.currentTimeMillis();
        Random rand = new Random();
        for (int i = 0; i < 3; i++) {
            sb.append(rand.nextInt(10));
        }
        return String.valueOf(now) + sb;
    }

    /**
     * The text view is updated through mHandler, so this can be called from any thread.
     */
    public void setVedioTitle(String title) {
        this.mVideoTitle = title;
        mHandler.sendEmptyMessage(SETTING_TITLE);

    }


    /**
     * Runs on every prepare, so Vitamin1Utils is re-created and every listener below replaces the
     * one set for the previous video. The changSize icon reflects isFull at prepare time.
     */
    private void playSetting(MediaPlayer mp) {
        vitaminUtils = new Vitamin1Utils();
        mediaController.hide();
        mediaController.setInstantSeeking(false);
        changSize = mediaController.getChangSize();
        if (isFull) {
            changSize.setBackgroundResource(R.mipmap.btn_2small_normal);
        } else {
            changSize.setBackgroundResource(R.mipmap.btn_2large_normal);
        }
        // Touching the video closes any open pop-up. Returning false leaves the touch to the
        // view's own handling, so the controller still reacts.
        mVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                vitaminUtils.hideCourseSettingPop();
                vitaminUtils.hideCourseTypePop();
                vitaminUtils.hidePlaySpeedPop();

                return false;
            }
        });


        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reports progress when an item plays to the end.
                postUserWatcher();
            }
        });
        // Each newly prepared video starts at normal speed.
        mp.setPlaybackSpeed(1.0f);

        // Only the requested orientation and the isFull flag change here; resizing happens in
        // onConfigurationChanged when the orientation change is delivered to it.
        changSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.hide();
                if (!isFull) {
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
                // Opens the catalog pop-up with the current index and screen size, then hides the
                // controller and the top bar.
                vitaminUtils.courseAbout(VideoCourseDetial1Activity.this, top_layout,mCourseDetialBean, isFull,screenWidth, screenHeight, mCurrentPosition,fullCatalog);
                mediaController.hide();
                top_layout.setVisibility(View.GONE);
            }
        });

        fullSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quality pop-up for the current asset, giving it the player and the cdn
                // URL.
                vitaminUtils.playTypeChange(VideoCourseDetial1Activity.this,top_layout,fullSetting,mVideo,mCourseDetialBean.getAssetList().get(mCurrentPosition),mCourseDetialBean.getCdn_url(),isFull,screenWidth);
            }
        });

    }


    /**
     * Re-measures the screen first, so the sizes below match the new orientation. In landscape
     * relativemain and the video fill the screen and the four full-screen buttons show. In
     * portrait the container takes the vedio_height dimension and the buttons are hidden. The
     * full-screen window flag is set in both cases.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getVideoHeightAndWeight();
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            fullCatalog.setVisibility(View.VISIBLE);
            fullDownload.setVisibility(View.VISIBLE);
            fullSetting.setVisibility(View.VISIBLE);
            fullShare.setVisibility(View.VISIBLE);
            relativemain.setLayoutParams(lp);
            mVideo.setVedioLayout(screenWidth, screenHeight);

        } else {//竖屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int videoHeight = getResources().getDimensionPixelOffset(R.dimen.vedio_height);
            fullCatalog.setVisibility(View.GONE);
            fullDownload.setVisibility(View.GONE);
            fullSetting.setVisibility(View.GONE);
            fullShare.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, videoHeight);
            relativemain.setLayoutParams(lp);
        }
    }

    /**
     * After a rotation the display metrics already report the new orientation, so width and height
     * swap.
     */
    public void getVideoHeightAndWeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    /**
     * Slides the top bar out only when it is visible and the controller is hidden; otherwise shows
     * it and slides it in. When the controller appears, isShowing is true and the bar comes in;
     * when it hides, the bar slides out. clearAnimation stops a running slide before the next
     * starts.
     */
    protected  void  controlMenuBar(){
        if(top_layout.getVisibility() == View.VISIBLE && !mediaController.isShowing()){
            top_layout.clearAnimation();
            Animation topOutAnim = AnimationUtils.loadAnimation(this,R.anim.option_leave_from_top);
            topOutAnim.setAnimationListener((new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {

                }
                public void onAnimationRepeat(Animation animation) {

                }
                public void onAnimationEnd(Animation animation) {
                    // The bar becomes GONE only when the slide ends, so it stays visible while
                    // leaving.
                    top_layout.setVisibility(View.GONE);
                }
            }));
            top_layout.startAnimation(topOutAnim);
        }else{
            top_layout.setVisibility(View.VISIBLE);
            top_layout.clearAnimation();
            Animation topInAnim = AnimationUtils.loadAnimation(this,R.anim.option_entry_from_top);
            top_layout.startAnimation(topInAnim);
        }
    }

    /**
     * Returns null until the course data has loaded.
     */
    public String getCommitUrl() {
        if (mCourseDetialBean != null) {
            return mCourseDetialBean.getComment_url();
        } else {
            return null;
        }
    }
    @Override
    protected void onDestroy() {
        // Stops the periodic task scheduled in initView.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Writes the three keys that getCourseData reads back: the offset in ms, the asset index and
     * the course cid.
     */
    private void saveCourseInfo() {
        // Nothing is saved before the course data has loaded.
        if (mCourseDetialBean == null) {
            return;
        }
        vedioSp=getSharedPreferences( mCourseDetialBean.getCid(),MODE_PRIVATE);
        // The player's millisecond position is narrowed to int for storage.
        int currentPosition = (int) mVideo.getCurrentPosition();
        SharedPreferences.Editor editor = vedioSp.edit();
        editor.putInt("vedio_play_current_position", currentPosition);//课程的当前位置
        editor.putInt("vedio_play_current_item", mCurrentPosition);//课程集数
        editor.putString("vedio_play_course",mCourseDetialBean.getCid());//课程Cid
        editor.commit();

    }

    /**
     * Calls start whenever the video is not playing on resume, so a video paused by the user
     * starts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mVideo != null) {
            if (!mVideo.isPlaying()) {
                mVideo.start();
            }
        }
    }
    /**
     * Saving and reporting happen only if the video was playing, and before pause so the current
     * position is recorded.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideo != null) {
            if (mVideo.isPlaying()) {
                saveCourseInfo();
                postUserWatcher();
                mVideo.pause();
            }
        }
    }
    /**
     * Back saves and reports progress, then the default handling runs, which leaves the page even
     * in full screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveCourseInfo();
            postUserWatcher();
        }
        return super.onKeyDown(keyCode, event);
    }


}
