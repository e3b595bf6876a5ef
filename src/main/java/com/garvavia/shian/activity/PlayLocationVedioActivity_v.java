/*
 * Plays a downloaded video from local storage with Vitamio, resumes it at a saved position and
 * reports viewing progress. onResume builds the player, reads the download info and course extras,
 * passes the file through VideoRandomFile.Recoding and starts playback. onPause saves the
 * position, passes the file through coding and finishes, with isCode keeping the two passes
 * paired. The "location_recorder" preferences carry the position and path between visits.
 * postUserWatcher sends an encrypted progress report on back, on completion and before each path
 * is played, while controlMenuBar slides the top bar in and out as the player controls are
 * toggled.
 */
package com.garvavia.shian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.bean.VedioDownloadInfo;
import com.garvavia.shian.code.AESHelper;
import com.garvavia.shian.entitys.SubHttpResult;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.utils.VideoRandomFile;
import com.garvavia.shian.utils.VitaminUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地视频播放类
 */
public class PlayLocationVedioActivity_v extends Activity {
	List<View> view_list = new ArrayList<View>();
	private VitaminUtils vitaminUtils;
	private VideoView mVideo;//控制播放
	/**
	 * Milliseconds loaded from preferences in onResume and reset to 0 for a different file.
	 * mHandler applies the seek 500 ms after the video is prepared.
	 */
	private int mCurrentPlayPosition;//播放进度
	private TextView vedioTitle;
	private VedioDownloadInfo VedioInfo;//视频信息
	private LinearLayout mLoadingTip;//加载时显示
	private String videoUrl;//播放路径
	private SharedPreferences sharedPreferences;
	private String playPath;//存储的播放路径
	/**
	 * True while the file has not been through Recoding. onResume runs Recoding only when it is
	 * true and then sets it false; onPause runs coding only when it is false and then sets it
	 * true, so neither pass runs twice in a row.
	 */
	private boolean isCode=true;
	private int screenWidth,screenHeight;
	private TextView setting;
	private MediaController mediaController;
	private RelativeLayout topView;
	private String mCourseCid,mCourseTitle,mNodeTitle,nodeCid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_play_location);
		((SAApplication)getApplication()).setOpenActivity(this);
		Vitamio.isInitialized(getApplicationContext());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getVideoHeightAndWeight();
	}

	private void InitVitamio() {
		   AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		   audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		   audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 100);
		   // InitVitamio runs on every onResume, so the views and a new MediaController are
		   // fetched before VedioPlay uses mVideo.
		   mVideo = findViewById(R.id.videoview);
		  mVideo.setBufferSize(1024);
		   mLoadingTip = findViewById(R.id.proglinelinerop);
		   mediaController = new MediaController(this);
		   mediaController.setAnchorView(mVideo);
		   // 设置MediaController，即前进，后退，开始等面板
		   mVideo.setMediaController(mediaController);
		   RelativeLayout relativeLayout=findViewById(R.id.relativemain);
		   relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		   mVideo.requestFocus();
		   vedioTitle=findViewById(R.id.title);
  		   top_layout=findViewById(R.id.top_layout);
		   initTopView();
	}

	private void initTopView() {
		LinearLayout back = findViewById(R.id.ic_vedio_back);
		topView=findViewById(R.id.top_layout);
		//返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reports progress before finish is called, while mVideo still holds the position.
				postUserWatcher();
				finish();
			}
		});
	}

	/**播放视频*/
	public void VedioPlay(String locationpath){
		// Reports the position reached so far before the new path replaces it; nothing is sent
		// while the position is 0.
		postUserWatcher();
		mVideo.setVideoPath(locationpath);
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaController.setInstantSeeking(true);//快速定位
					// The seek goes through mHandler 500 ms later instead of happening here; the
					// handler seeks to mCurrentPlayPosition, which is 0 for a new file.
					mHandler.sendEmptyMessageDelayed(3, 500);
					mLoadingTip.setVisibility(View.GONE);//等视频真正加载完成 再隐藏“loading”界面
					playSetting(mediaPlayer);
				}
		});
	}
	private void playSetting(final MediaPlayer mediaPlayer) {
		vitaminUtils=new VitaminUtils();
		mVideo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				vitaminUtils.hidePlaySpeedPop();
			    // The controls are toggled before controlMenuBar runs, so it reads the new
			    // isShowing state. Returning false passes the touch on to the VideoView as well.
			    mVideo.toggleMediaControlsVisiblity();
				controlMenuBar();
				return false;
			}
		});
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				//视频播放完毕进行接口调用
				postUserWatcher();
				finish();
			}
		});
		mediaPlayer.setPlaybackSpeed(1.0f);
	}
	/**
	 * 获取屏幕宽高
	 */
	public void getVideoHeightAndWeight(){  
        DisplayMetrics dm = new DisplayMetrics();      
        //取得窗口属性  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        //窗口的宽度  
        int screenWidth = dm.widthPixels;  
          
        //窗口高度  
        int screenHeight = dm.heightPixels;  
          
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
	}
	
/*  
 * 播放过程中断，记录播放位置  
 */  
	@Override  
		protected void onPause() {  
			super.onPause();
			// Skips saving when playback reached its end, so the next visit does not seek to the
			// end. onResume reads the saved values back under the same keys.
			if (mVideo!=null&&mVideo.getCurrentPosition()!=mVideo.getDuration()) {
				SharedPreferences.Editor editor = sharedPreferences.edit();  
				editor.putInt("current_time",(int) mVideo.getCurrentPosition());  
				editor.putString("play_path",videoUrl);  
				editor.commit();
			}
			// Runs the coding pass only when the file went through Recoding in onResume.
			if (!isCode) {
				VideoRandomFile video = new VideoRandomFile(videoUrl);
				try {
					video.openFile();
					video.coding();
					video.closeFile();
				}catch(Exception e){
					e.printStackTrace();
				}
				isCode=true;
			}
			// The activity finishes on every pause, so leaving the screen always ends it and a
			// later open starts again from onCreate.
			finish();
		}  
	/**
	 * post请求--用户上报播放头
	 */
	private void postUserWatcher() {
		// Needs playback to have started and a MediaController to exist. Times are sent in whole
		// seconds, so 95500 ms becomes "95".
		if (mVideo.getCurrentPosition()>0&&mediaController!=null) {
			AESHelper aeshelper=new AESHelper();
			JSONObject object=new JSONObject();
			try{
					object.put("key",getKey());
					object.put("cid",mCourseCid);
					object.put("ctitle",mCourseTitle);
					object.put("assetsId",nodeCid);
					object.put("assetsName",mNodeTitle);
					object.put("sumTime",mVideo.getDuration()/1000+"");
					object.put("watchTime",mVideo.getCurrentPosition()/1000+"");
					object.put("actwatchTime",mVideo.getCurrentPosition()/1000+"");
					object.put("playTime",mVideo.getCurrentPosition()/1000+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		   // The progress JSON goes through AESHelper.encrypt, and the "before_code" string from
		   // the LOGIN preferences is passed to HttpMethods as the session. Replies are only
		   // logged and errors are ignored.
		   String jsonData=aeshelper.encrypt(object.toString());//加密后的上报数据
		   final SharedPreferences preferences=getSharedPreferences("LOGIN",MODE_PRIVATE);
		   String sessionId=preferences.getString("before_code",null);
		    HttpMethods.getInstance(sessionId).postCoursePlayData(new ProgressSubscriber<SubHttpResult>(new SubscriberOnNextListener<SubHttpResult>() {
				@Override
				public void onNext(SubHttpResult subHttpResult) {
					   Log.e("SubHttpResult=",subHttpResult.toString());
				}

				@Override
				public void onError(Throwable e) {
				}
			},this, false),jsonData);
		}
	}
	/*  
	 * 当前毫秒值加三位随机数字
	*/
	public String getKey(){
		 // Joins the millisecond time and three random digits, so a time of 12345 with the digits
		 // 4, 0 and 7 gives "12345407".
		 String millis = String.valueOf(System.currentTimeMillis());
		 Random random = new Random();
		 String randomNum="";
		 for (int i = 0; i < 3; i++) {
			randomNum+=random.nextInt(10);
		}
		return millis+randomNum;
	}
	/*  
	 * 继续播放 
	 */  
	@Override  
	protected void onResume() {  
		super.onResume();
		InitVitamio();//初始化vitamio
		VedioInfo=(VedioDownloadInfo) getIntent().getSerializableExtra("vedio_location");//视频播放信息
		mCourseCid=getIntent().getStringExtra("courseCid");//用户上报信息
		mCourseTitle=getIntent().getStringExtra("courseTitle");
		mNodeTitle= getIntent().getStringExtra("nodeTitle");
		vedioTitle.setText(""+mNodeTitle);//视频播放标题
		// Keeps the part before the first underscore, so "12_3" gives "12"; an id with no
		// underscore is kept whole.
		nodeCid= VedioInfo.getSubCourse_id().split("_")[0];//记录nodeCid用于用户上报
		videoUrl=VedioInfo.getSavepath();//视频播放路径
		sharedPreferences=getSharedPreferences("location_recorder",MODE_PRIVATE);  
		mCurrentPlayPosition=sharedPreferences.getInt("current_time", 0);
		playPath=sharedPreferences.getString("play_path",null);
		VedioInfo.getNewsAbstract();
		//处理视频解密
		if (isCode) {						
			VideoRandomFile vedioRandom=new VideoRandomFile(videoUrl);
			try {
				vedioRandom.openFile();
				vedioRandom.Recoding();
				vedioRandom.closeFile();
			}catch(Exception e){
				e.printStackTrace();
			}
			isCode=false;
		}
		if (mVideo!=null) {
			//存储的播放路径与当前路径一致时从记录位置继续播放
			if (playPath!=null&&playPath.equals(videoUrl)) {
				VedioPlay(playPath);//播放视频
			}else{
				mCurrentPlayPosition=0;
				File file=new File(videoUrl);
				if (file.exists()) {
					VedioPlay(videoUrl);
				} else {
					Toast.makeText(PlayLocationVedioActivity_v.this, "您下载的文件可能已经被你误删了，请重新下载！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				mVideo.seekTo(mCurrentPlayPosition);
				break;
			}
	       }

	};
	private RelativeLayout top_layout;
	
	/**
	 * Hides the top bar with an animation when the MediaController is not showing,
	 * otherwise shows it and schedules hiding it again.
	 */
	protected void controlMenuBar() {
		// Hides the bar only when it is visible and the player controls are not showing; otherwise
		// it shows the bar and schedules hideRunnable.
		if (top_layout.getVisibility() == View.VISIBLE
				&& !mediaController.isShowing())
		{
			top_layout.clearAnimation();
			// animation
    			Animation animation_option = AnimationUtils.loadAnimation(this,
					R.anim.option_leave_from_top);
    			animation_option.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation)
				{
					// nothing
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
					// nothing
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Hiding waits for the leave animation to end, so the bar stays drawn while it
					// slides out.
					top_layout.setVisibility(View.GONE);
				}
			});					
			top_layout.startAnimation(animation_option);
			
		}
		else
		{
			// animation
		    top_layout.setVisibility(View.VISIBLE);
		    top_layout.clearAnimation();
			Animation animation_option = AnimationUtils.loadAnimation(this,
					R.anim.option_entry_from_top);						
			top_layout.startAnimation(animation_option);
			// Removing pending callbacks first keeps only one hide scheduled, so each touch
			// restarts the 5 s timer. If the timer fires while the controls are still showing, the
			// bar is shown again and the timer is set again.
			handler.removeCallbacks(hideRunnable);
			handler.postDelayed(hideRunnable, 5000);
			
		}		
	}

   	/**
	 * Controller to hide the menu bar.
	 */
	private Runnable hideRunnable = new Runnable() {
		
		@Override
		public void run()
		{
			controlMenuBar();
		}
	};
	
	/**
	 * Handler that toggles the menu bar.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{

			case 2: 
				// Message 2 toggles the bar through the same path as a touch.
				controlMenuBar();
				break;
			}
		}
	};
}
