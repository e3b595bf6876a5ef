/*
 * Plays one video course: it reads the course address from the intent, downloads the course
 * detail, restores where the viewer stopped from per-course preferences, and plays the chosen
 * asset in a Vitamio VideoView above tabs for details and catalog. getCourseData feeds initPlay,
 * which picks a media URL and passes it to VedioPlay; changPlay re-enters initPlay for another
 * asset after fetching that asset's watch record. mCurrentPosition (asset index) and
 * mCurrentPlayPosition (resume offset in milliseconds) are shared by these methods and by
 * postUserWatcher, which sends an encrypted progress report on back, pause, completion and item
 * changes. mHandler carries title updates, the delayed resume seek, menu-bar toggles and a
 * periodic online check driven by a Timer.
 */
package com.garvavia.shian.activity;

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

public class VideoCourseDetial2Activity extends BaseActivity  {
    private List<String> list_title;
    private List<Fragment> list_fragment;
    private FragmentAdapter mFragmentAdapter;
    private Button changSize;
    /**
     * True while the player is in landscape full screen; the back button, the size button and
     * playSetting's icon choice all read it.
     */
    private boolean isFull=false;
    private LinearLayout fullDownload,fullShare,fullSetting,fullCatalog;
    private MediaController mediaController;
    /**
     * Index into the course's asset list of the item being played. It defaults to 1, is replaced
     * by the saved or matched index in getCourseData, and is reset by changPlay.
     */
    private int mCurrentPosition=1;
    private VideoView mVideo;
    private LinearLayout mLoadingTip;
    private RelativeLayout top_layout;
    private RelativeLayout relativemain;
    private VideoCourseDetial1Fragment mVideoCourseDetialFragment;
    private VideoCourseCatalog1Fragment mVideoCourseCatalogFragment;
    private VideoCourseCommitFragment mVideoCourseCommitFragment;
    private VideoCourseNoteFragment mVideoCourseNoteFragment;
    private CourseDetial1Bean mCourseDetialBean;
    /**
     * Resume offset in milliseconds that the SEEK_POSITION message seeks to; 0 means start from
     * the beginning. postUserWatcher also subtracts it to get the time actually watched.
     */
    private int mCurrentPlayPosition;
    /**
     * Course cid saved by saveCourseInfo. When it equals the loaded course's cid, initPlay takes
     * its first branch.
     */
    private String mCurrentCourseId;
    /**
     * Asset cid taken from the query part of the intent URL, or null when the URL has no query.
     */
    private String mCurrentChapterCid;
    /**
     * Preferences file named after the course cid, holding the saved item, position, course id and
     * chosen play type.
     */
    private SharedPreferences vedioSp;
    private String dataString;
    /**
     * Session code last read from the LOGIN preferences by postUserWatcher; changPlay reuses it
     * for its record request.
     */
    private String sessionId;
    private String url_tos;
    private Timer timer;
    private String mVideoTitle;
    private TextView vedioTitle;
    private String courseUrl;
    private String ss;
    private int screenWidth;
    private int screenHeight;
    private TextView videoView;
    private TabLayout tab_title;
    private ViewPager vp_pager;
    private Vitamin1Utils vitaminUtils;
    /**
     * Message codes handled by mHandler. Code 10101 is used by the timer but has no constant.
     */
    private static  final  int  SETTING_TITLE=1;
    private static final int TOP_LAYOUT_STATE = 2;
    private static final int SEEK_POSITION = 3;

    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
        // Vitamio.isInitialized is called before init() builds the VideoView and MediaController.
        Vitamio.isInitialized(getApplicationContext());
        init();
        courseUrl = getIntent().getStringExtra("courseUrl");
        // Separates the base URL from a single query. Example: "a/b?cid=42" leaves courseUrl as
        // "a/b" and mCurrentChapterCid as "42". A URL with no "?" or with more than one leaves the
        // chapter cid null.
        String[] urlParts = courseUrl.split("\\?");
        courseUrl = urlParts[0];
        if(urlParts.length==2){
            mCurrentChapterCid =urlParts[1].split("=", -1)[1];
        }

        tab_title = findViewById(R.id.tab_title);
        vp_pager = findViewById(R.id.vp_pager);
        videoView = findViewById(R.id.title);
        list_fragment = new ArrayList<>();
        // The first tab shows course details and the second the catalog; their order matches
        // list_title.
        mVideoCourseDetialFragment = VideoCourseDetial1Fragment.newInstance(2);
        mVideoCourseCatalogFragment = VideoCourseCatalog1Fragment.newInstance();

        list_fragment.add(mVideoCourseDetialFragment);
        list_fragment.add(mVideoCourseCatalogFragment);
        list_title = new ArrayList<>();
        list_title.add("课程详情");
        list_title.add("课程目录");
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), list_fragment, list_title);
        //给ViewPager设置适配器
        vp_pager.setAdapter(mFragmentAdapter);
        tab_title.setupWithViewPager(vp_pager);
        // Starts the asynchronous load. Playback begins only in the success callback, after both
        // fragments have their data.
        getCourseData(courseUrl);

        // Every 5 seconds, starting after 1 second, the timer thread posts message 10101 until
        // onDestroy cancels it. The handler then calls isOnline() on the thread that owns mHandler.
        timer = new Timer();
        //使用timer.schedule方法执行TimerTask任务
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 10101;
                mHandler.sendMessage(message);
            }
        }, 1000, 5000);
    }

    /**
     * With a null URL the activity shows an error and finishes. Otherwise it requests the course
     * with the LOGIN session code, and a request error also finishes the activity.
     */
    public void getCourseData(String courseUrl){

        if(courseUrl==null){
            Toast.makeText(VideoCourseDetial2Activity.this, "错误信息：无法获取本课程数据！", Toast.LENGTH_SHORT).show();
            finish();
        }else{
            HttpMethods.getInstance(getSP("LOGIN").getString("before_code",null)).getCourse1Detial(new ProgressSubscriber<CourseDetial1Bean>(new SubscriberOnNextListener<CourseDetial1Bean>() {
                @Override
                public void onNext(CourseDetial1Bean courseDetialBean) {

                    Log.e("CourseDetialBean====", courseDetialBean.toString());
                    if (courseDetialBean != null){
                        // Saved state is kept per course, so the preferences file is opened only
                        // once the cid is known.
                        vedioSp = getSharedPreferences(courseDetialBean.getCid(), Context.MODE_PRIVATE);
                        mCurrentCourseId = vedioSp.getString("vedio_play_course",null);
                        mCurrentPosition = vedioSp.getInt("vedio_play_current_item",1);
                        mCurrentPlayPosition = vedioSp.getInt("vedio_play_current_position",0);
						// A chapter cid from the intent overrides the saved item index. The loop
						// keeps the last matching asset; if none matches, the index read from
						// preferences stays. Without a chapter cid the index is forced to 1, which
						// discards the saved item.
						if(mCurrentChapterCid!=null&&(!"".equals(mCurrentChapterCid))&&courseDetialBean.getAssetList()!=null){
							for(int i=0;i<courseDetialBean.getAssetList().size();i++){
								if(courseDetialBean.getAssetList().get(i).getCid().equals(mCurrentChapterCid)){

                                    mCurrentPosition =i;
                                }
							}
						}else{
							mCurrentPosition =1;
						}
						mCourseDetialBean = courseDetialBean;
                        // The catalog receives the chosen index so it can mark the current item
                        // before playback starts.
                        mVideoCourseCatalogFragment.setCatalogData(courseDetialBean, mCurrentPosition);
                        mVideoCourseDetialFragment.setCourseData(courseDetialBean);
                        initPlay();
					}
				}

				@Override
				public void onError(Throwable e) {
					Toast.makeText(VideoCourseDetial2Activity.this, "错误信息："+e.toString(), Toast.LENGTH_SHORT).show();
					finish();
				}
			}, this, true), courseUrl);
        }

    }

    /**
     * Chooses a media URL for asset mCurrentPosition and plays it, preferring the "高清" entry, then
     * "标清", then "无老师". Both branches need more than one asset, a CDN URL and a non-empty media
     * list for the current asset; otherwise they show a no-video toast. The branches differ only
     * in how the media list is scanned.
     */
    private void initPlay(){
        String biaoUrl = null;
        String gaoUrl = null;
        String defUrl = null;
        // Taken when the saved course matches this course. Here the scan stops at the first media
        // whose title matches any of the three, so list order decides. Example: media titles
        // ["标清","高清"] stop at index 0, store play type 2 and play the "标清" URL.
        if(mCurrentCourseId!=null&&mCourseDetialBean!=null&&mCurrentCourseId.equals(mCourseDetialBean.getCid())){
            if (mCourseDetialBean != null && !"".equals(mCourseDetialBean)) {
                if (mCourseDetialBean.getAssetList() != null && mCourseDetialBean.getAssetList().size() > 1 && (mCourseDetialBean.getCdn_url() != null) && (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia() != null && mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size() > 0)) {

                    setVedioTitle(mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
                    for (int i = 0; i < mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size(); i++) {
						if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("高清")) {
							gaoUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
							vedioSp.edit().putInt("vedio_play_type", 1).commit();
							break;
						}
						if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("标清")) {
							biaoUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
							vedioSp.edit().putInt("vedio_play_type", 2).commit();
							break;
						}
						if(mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("无老师")){
							defUrl =  mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
							vedioSp.edit().putInt("vedio_play_type", 3).commit();
							break;
						}
					}
					if (gaoUrl != null) {
						VedioPlay(gaoUrl.trim(), mCurrentPosition);

                    } else if (biaoUrl != null) {
                        VedioPlay(biaoUrl.trim(), mCurrentPosition);

                    }else if(defUrl != null){
                        VedioPlay(defUrl.trim(), mCurrentPosition);

                    }  else {

                        Toast.makeText(this, "暂无视频！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "暂无视频", Toast.LENGTH_LONG).show();
                }
            }
            // Returns so the full-scan branch below never runs for a resumed course.
            return;
        }
        // Taken when no course was saved or a different one was. The loop visits every media entry
        // and keeps the last URL for each title. With ["标清","高清"] both URLs are found, the stored
        // play type ends as 1, and the "高清" URL plays because of the priority order below.
        if(mCourseDetialBean!=null&&!"".equals(mCourseDetialBean)){
            if(mCourseDetialBean.getAssetList()!=null&&mCourseDetialBean.getAssetList().size()>1&&(mCourseDetialBean.getCdn_url()!=null)&&(mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia()!=null)&&(mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size()>0)) {

                setVedioTitle(mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
                for (int i = 0; i < mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().size(); i++) {
                    if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("高清")) {
                        gaoUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                        vedioSp.edit().putInt("vedio_play_type", 1).commit();
                    }
                    if (mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("标清")) {
                        biaoUrl = mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                        vedioSp.edit().putInt("vedio_play_type", 2).commit();
                    }
                    if(mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getTitle().equals("无老师")){
                        defUrl =  mCourseDetialBean.getAssetList().get(mCurrentPosition).getMedia().get(i).getUrl();
                        vedioSp.edit().putInt("vedio_play_type", 3).commit();
                    }
                }

                if (gaoUrl != null) {
                    VedioPlay(gaoUrl.trim(), mCurrentPosition);

                } else if (biaoUrl != null) {
                    VedioPlay(biaoUrl.trim(), mCurrentPosition);

                } else if(defUrl != null){
                    VedioPlay(defUrl.trim(), mCurrentPosition);

                } else {
                    Toast.makeText(VideoCourseDetial2Activity.this, "暂无视频！", Toast.LENGTH_LONG).show();
                }

            }
            else {
                Toast.makeText(VideoCourseDetial2Activity.this, "暂无视频", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Sets up audio, the VideoView, the back button and the MediaController, and caches the
     * full-screen buttons that onConfigurationChanged shows and hides. It must run before
     * getCourseData's callback reaches initPlay, which needs mVideo and mediaController.
     */
    private void init(){

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 100);
        mVideo = findViewById(R.id.videoview);
        View videoBack = findViewById(R.id.ic_vedio_back);
        videoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In full screen, back returns to portrait instead of leaving. Only the portrait
                // case saves and reports the position and finishes.
                if(!isFull){
                    saveCourseInfo();
                    postUserWatcher();
                    finish();
                }else{
                    // Locking to portrait triggers onConfigurationChanged, which shrinks the
                    // player area and hides the full-screen buttons.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mVideo.setVideoLayout(1, 0);
                    mediaController.hide();
                    isFull=false;
                }
            }
        });
		mVideo.setBufferSize(1024);
        mLoadingTip = findViewById(R.id.proglinelinerop);
        relativemain = findViewById(R.id.relativemain);
        top_layout = findViewById(R.id.top_layout);
        mediaController = new MediaController(this);
        // Both the shown and hidden listeners call controlMenuBar, so the top bar appears and
        // disappears together with the playback controls.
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
        fullDownload=findViewById(R.id.ll_course_down);
        fullShare=findViewById(R.id.ll_course_share);
        fullSetting=findViewById(R.id.ll_course_setting);
        fullCatalog=findViewById(R.id.ll_course_catalog);
    }

    // 播放
    public void VedioPlay( String parth,int position) {
            postUserWatcher();
            setVedioTitle(mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
            String playPath = StringUtils.getDefaultPlayPath(parth,mCourseDetialBean.getCdn_url(),this);
            Log.e("playPath===",playPath+"");
            mVideo.setVideoPath(playPath);
            mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The seek is posted 500 ms after preparation instead of being done directly,
                    // and it is skipped when mCurrentPlayPosition is 0.
                    mHandler.sendEmptyMessageDelayed(SEEK_POSITION, 500);
                    mLoadingTip.setVisibility(View.GONE);
                    playSetting(mediaPlayer);
                }
            });

    }

    /**
     * Switches playback to asset currentItem and, when isRefresh is set, tells the catalog to mark
     * it.
     */
    public void changPlay(final int currentItem,boolean isRefresh){
        // This must come before the two assignments below, so the report still carries the old
        // item and its resume offset.
        postUserWatcher();
        mCurrentPlayPosition = 0;
        mCurrentPosition = currentItem;
        url_tos = "http://api.example:8083/shian_app_getOneRecord.jspx?contentId=" + mCourseDetialBean.getCid() + "&assetid=" + mCourseDetialBean.getAssetList().get(mCurrentPosition).getCid();
        if (isRefresh) {
            mVideoCourseCatalogFragment.setRefresh(currentItem);
        }
        // Both paths then play the new item; on success it resumes at the last record.
        HttpMethods.getInstance(sessionId).postCourseData(new ProgressSubscriber<CourseDetialBean>(new SubscriberOnNextListener<CourseDetialBean>() {
            @Override
            public void onNext(CourseDetialBean courseDetialBean) {
            	String playTime=courseDetialBean.getWatchTime();
            	if((playTime!=null&&(!playTime.equals("")))&&!playTime.equals("null")){
            		// The cast binds to the float before the multiplication, so seconds are
            		// truncated and then converted to milliseconds. Example: "12.7" gives 12 and
            		// then 12000 ms.
            		mCurrentPlayPosition=(int) new Float(playTime).floatValue()*1000;
            	}
            	initPlay();
            }

            @Override
            public void onError(Throwable e) {
            	// On a failed lookup the item plays from the start, because mCurrentPlayPosition
            	// was already reset to 0.
            	initPlay();
            }
        }, this, true), url_tos);
    }

    /**
     * Builds a JSON progress record for the current asset, encrypts it with AESHelper and posts it
     * with the LOGIN session code. Nothing is sent until playback has advanced past 0 ms.
     */
    public void postUserWatcher() {
        // This returns without reporting before the course data has loaded, or when the current
        // index is past the end of the asset list.
        if(mCourseDetialBean == null || mCourseDetialBean.getAssetList().size()<=mCurrentPosition || mCourseDetialBean.getAssetList().get(mCurrentPosition) == null ){
            return;
        }
    	if((mVideo.getCurrentPosition()>0)&&mediaController!=null){

            AESHelper aes = new AESHelper();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", getKey());
                jsonObject.put("contentId", mCourseDetialBean.getCid());
                jsonObject.put("contentName", mCourseDetialBean.getTitle());
                jsonObject.put("assetsId", mCourseDetialBean.getAssetList().get(mCurrentPosition).getCid());
                jsonObject.put("assetsName", mCourseDetialBean.getAssetList().get(mCurrentPosition).getTitle());
                // All times are whole seconds, from integer division of milliseconds.
                jsonObject.put("sumTime", mVideo.getDuration() / 1000 + "");
                jsonObject.put("watchTime", mVideo.getCurrentPosition() / 1000 + "");
                // Time watched since the resume point. Example: resumed at 12000 ms and now at
                // 47500 ms gives watchTime 47 and actwatchTime 35.
                jsonObject.put("actwatchTime", (mVideo.getCurrentPosition() - mCurrentPlayPosition) / 1000 + "");
                jsonObject.put("playTime", mVideo.getCurrentPosition() / 1000 + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            dataString = aes.encrypt(jsonObject.toString());
            sessionId = getSP("LOGIN").getString("before_code",null);
            HttpMethods.getInstance(sessionId).postCoursePlayData(new ProgressSubscriber<SubHttpResult>(new SubscriberOnNextListener<SubHttpResult>() {
                @Override
                public void onNext(SubHttpResult subHttpResult) {
                    Log.e("SubHttpResult=", subHttpResult.toString());
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(VideoCourseDetial2Activity.this, "错误信息："+e.toString(), Toast.LENGTH_SHORT).show();

                }
            }, this, false), dataString);
        }
    }

    /**
     * Returns the current time in milliseconds with three random decimal digits appended. Example:
     * time 123456 and digits 4, 0, 7 give "123456407".
     */
    public String getKey() {
        long time = System.currentTimeMillis();
        Random random = new Random();
        String key = "";
        for (int i = 0; i < 3; i++) {
            key += random.nextInt(10);
        }
        return String.valueOf(time) + key;
    }
    /**
     * The title is stored first and the TextView is set later by mHandler, so the update runs on
     * the thread that owns the handler.
     */
    public void setVedioTitle(String title) {
        mVideoTitle = title;
        mHandler.sendEmptyMessage(SETTING_TITLE);

    }

    /**
     * Runs on each preparation and rebinds every player control. It creates a new Vitamin1Utils
     * each time, so the popups hidden by the touch listener are the ones opened after the latest
     * preparation.
     */
    private void playSetting(MediaPlayer mp) {
        vitaminUtils = new Vitamin1Utils();
        mediaController.hide();
        mediaController.setInstantSeeking(false);
        changSize = mediaController.getChangSize();
        if(isFull){
            changSize.setBackgroundResource(R.mipmap.btn_2small_normal);
        }else{
            changSize.setBackgroundResource(R.mipmap.btn_2large_normal);
        }
        mVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                vitaminUtils.hideCourseSettingPop();
                vitaminUtils.hideCourseTypePop();
                vitaminUtils.hidePlaySpeedPop();
                // Returning false leaves the touch unconsumed, so the VideoView's own touch
                // handling still runs after the popups close.
                return false;
            }
        });
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reporting on completion records the full watch time for the finished item.
                postUserWatcher();
            }
        });

        mp.setPlaybackSpeed(1.0f);
        // Toggles orientation only; the layout change itself happens in onConfigurationChanged.
        changSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.hide();
                if(!isFull){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mVideo.setVideoLayout(1, 0);
                    isFull=true;
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mVideo.setVideoLayout(1, 0);
                    isFull=false;
                }
            }
        });
        fullCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the catalog popup sized from the screen values last read by
                // getVideoHeightAndWeight, and hides the top bar.
                vitaminUtils.courseAbout(VideoCourseDetial2Activity.this, top_layout, mCourseDetialBean, isFull, screenWidth, screenHeight, mCurrentPosition, fullCatalog);
                mediaController.hide();
                top_layout.setVisibility(View.GONE);
            }
        });
        fullSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vitaminUtils.playTypeChange(VideoCourseDetial2Activity.this, top_layout, fullSetting, mVideo, mCourseDetialBean.getAssetList().get(mCurrentPosition), mCourseDetialBean.getCdn_url(), isFull, screenWidth);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getVideoHeightAndWeight();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            fullCatalog.setVisibility(View.VISIBLE);
            fullDownload.setVisibility(View.VISIBLE);
            fullSetting.setVisibility(View.VISIBLE);
            fullShare.setVisibility(View.VISIBLE);
            relativemain.setLayoutParams(layoutParams);
            mVideo.setVedioLayout(screenWidth, screenHeight);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int videoHeight = getResources().getDimensionPixelOffset(R.dimen.vedio_height);
            fullCatalog.setVisibility(View.GONE);
            fullDownload.setVisibility(View.GONE);
            fullSetting.setVisibility(View.GONE);
            fullShare.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(screenWidth, videoHeight);
            relativemain.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stores the display size in pixels in screenWidth and screenHeight for the layout code and
     * the popups.
     */
    public void getVideoHeightAndWeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_detial1;
    }

    /**
     * Handles every message on the thread the handler was created on, including 10101 from the
     * background timer.
     */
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
                    // A zero offset means no seek, so a new item starts from its beginning.
                    if (mCurrentPlayPosition != 0) {
                        mVideo.seekTo(mCurrentPlayPosition);
                    }
                    break;
                case 10101:
                  isOnline();
                    break;
            }
        }
    };

    /**
     * Toggles the top bar. If it is visible while the controller is hidden, it slides out and
     * becomes GONE when the animation ends; in every other case it becomes visible and slides in.
     */
    protected void controlMenuBar() {
        if (top_layout.getVisibility() == View.VISIBLE && !mediaController.isShowing()) {
            top_layout.clearAnimation();
            Animation option_panel_leave = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
            option_panel_leave.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    top_layout.setVisibility(View.GONE);
                }
            });
            top_layout.startAnimation(option_panel_leave);
        } else {
            top_layout.setVisibility(View.VISIBLE);
            top_layout.clearAnimation();
            Animation option_panel_entry = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
            top_layout.startAnimation(option_panel_entry);
        }
    }

	/**
	 * Returns null until the course data has loaded.
	 */
	public String getCommitUrl() {
		if(mCourseDetialBean!=null){
			return mCourseDetialBean.getComment_url();
		}
		return null;
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops the 10101 messages that would otherwise keep reaching
		// mHandler after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

    /**
     * Stores the playback position in milliseconds, the asset index and the course cid.
     * getCourseData reads them back on the next launch, and the matching cid sends initPlay down
     * its resume branch.
     */
    private void saveCourseInfo() {
        // Nothing is saved before the course data has loaded.
        if (mCourseDetialBean == null) {
            return;
        }
        vedioSp = getSharedPreferences(mCourseDetialBean.getCid(), Context.MODE_PRIVATE);
        int currentPosition = (int) mVideo.getCurrentPosition();
        vedioSp.edit().putInt("vedio_play_current_position",currentPosition).putInt("vedio_play_current_item", mCurrentPosition)
                .putString("vedio_play_course", mCourseDetialBean.getCid()).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the video on every resume that finds it stopped, including the first resume,
        // before any path is set.
        if(mVideo!=null&&!mVideo.isPlaying()){
            mVideo.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mVideo!=null){
            // A report is sent only if the video was playing, so a second pause does not report
            // again.
            if(mVideo.isPlaying()){
                postUserWatcher();
                mVideo.pause();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back saves and reports in every orientation and then defers to the default
        // handling. It does not check isFull the way the on-screen back button does.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            saveCourseInfo();
            postUserWatcher();
        }
        return super.onKeyDown(keyCode, event);
    }


}
