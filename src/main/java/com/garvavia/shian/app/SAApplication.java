/*
 * Acts as the process-wide Application. onCreate stores a static context and changes the alive
 * flag from -1 to 1. It then switches on the stat SDK's debug mode and activity lifecycle
 * tracking, and initializes the shared CrashCatchHandler. The rest of the class is a shared
 * holder: screens store activities, tab widgets, a Handler and course or exam beans through
 * setters, and other screens read them back from the same Application instance. None of this state
 * is synchronized. Apart from getOpenActivity and getIsAlive, each getter returns null until its
 * setter has run.
 */
package com.garvavia.shian.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.garvavia.shian.bean.CourseBean;
import com.garvavia.shian.bean.CourseProgressBean;
import com.garvavia.shian.bean.ExamQuestionBean;
import com.garvavia.shian.carsh.CrashCatchHandler;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class SAApplication extends Application {
	
	
	
	/**
	 * 获取正在打开的activity
	 * 
	 * */
	private List<Activity> openActivity = new ArrayList<>();
	
	/**
	 * Returns the live list, not a copy, so an add or remove by one caller changes what every
	 * other caller sees.
	 */
	public List<Activity> getOpenActivity() 
	{
		return openActivity;
	}
	
	/**
	 * Adds without checking for duplicates, so registering the same activity twice stores it
	 * twice; entries leave only through clearActivity or by editing the returned list.
	 */
	public void setOpenActivity(Activity activity)
	{
		if (openActivity!=null) 
		{
			openActivity.add(activity);
		}
	}
	/**
	 * Only drops the references; the activities themselves are not finished here.
	 */
	public void clearActivity() 
	{
		openActivity.clear();
	}
	
	//-----------------------------------------------------------------
	
	public Activity getDoQuestionActivity() {
		return doQuestionActivity;
	}

	public void setDoQuestionActivity(Activity doQuestionActivity) {
		this.doQuestionActivity = doQuestionActivity;
	}

	private Activity doQuestionActivity;
	
	/**
	 * Stays -1 until onCreate sets it to 1; nothing here sets it back.
	 */
	private int isAlive = -1;
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private Handler handler;
	
	
	public RadioButton getmIndext() {
		return mIndext;
	}

	public void setmIndext(RadioButton mIndext) {
		this.mIndext = mIndext;
	}

	public TabHost getmTabHost() {
		return mTabHost;
	}

	public void setmTabHost(TabHost mTabHost) {
		this.mTabHost = mTabHost;
	}

	public RadioButton getmShop() {
		return mShop;
	}

	public void setmShop(RadioButton mShop) {
		this.mShop = mShop;
	}

	public RadioButton getmCourse() {
		return mCourse;
	}

	public void setmCourse(RadioButton mCourse) {
		this.mCourse = mCourse;
	}

	public RadioButton getmTest() {
		return mTest;
	}

	public void setmTest(RadioButton mTest) {
		this.mTest = mTest;
	}

	public RadioButton getmProfil() {
		return mProfil;
	}

	public void setmProfil(RadioButton mProfil) {
		this.mProfil = mProfil;
	}
	public Activity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	private Activity mainActivity;
	
	private RadioButton mIndext;
	private TabHost mTabHost;
	
	
	private RadioButton mShop;
	private RadioButton mCourse;
	private RadioButton mTest;
	private RadioButton mProfil;
	
	/**极光推送别名*/
	private static final String TAG = "SA_JPUSH_LOG";
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	
	
	
	public int getIsAlive() {
	    	return isAlive;
	        }
		  @Override
		  public void onCreate(){
			  super.onCreate();
			  // Assigned before the rest of the setup, so getContext() returns this application
			  // for anything reached from the later steps.
			  mContext = this;
			  isAlive = 1;	
			  // 初始化腾讯统计
			  StatConfig.setDebugEnable(true);
			  StatService.registerActivityLifecycleCallbacks(this);
			  //配置全局异常捕获
		      CrashCatchHandler catchHandler = CrashCatchHandler.getInstance();  
		      catchHandler.init(this);  
	}
	  
	  
	  /**
	   * Reads login_user_id from the private "LOGIN" preferences file; returns null when no value
	   * has been stored.
	   */
	  private String getLoginUserId() {
		    return getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("login_user_id", null);
	}

	/**
	 * Static, so it is shared across the process and is null until onCreate has run.
	 */
	private static Context mContext;
	  
	  public static Context getContext(){
	        return mContext;
	   }

	/**
	 * These beans pass between screens by reference: each setter replaces the previous object, and
	 * readers see later changes made to the same object.
	 */
	private CourseBean mCourseBean;
	private CourseProgressBean mCourseProgressBean;
	
	private ExamQuestionBean mExamQuestionBean;
	
	public CourseBean getmCourseBean() {
		return mCourseBean;
	}

	public void setmCourseBean(CourseBean mCourseBean) {
		this.mCourseBean = mCourseBean;
	}


	public CourseProgressBean getmCourseProgressBean() {
		return mCourseProgressBean;
	}


	public void setmCourseProgressBean(CourseProgressBean mCourseProgressBean) {
		this.mCourseProgressBean = mCourseProgressBean;
	}

	public ExamQuestionBean getmExamQuestionBean() {
		return mExamQuestionBean;
	}

	public void setmExamQuestionBean(ExamQuestionBean mExamQuestionBean) {
		this.mExamQuestionBean = mExamQuestionBean;
	}

}
