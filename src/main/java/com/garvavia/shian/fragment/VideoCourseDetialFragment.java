/*
 * Shows one course's details and its teacher's avatar from a CourseDetialBean, and answers taps on
 * three action areas with a toast. onCreateView binds every view and registers this fragment as
 * the click listener in initView, which also renders any bean stored earlier. setCourseData stores
 * a new bean and renders it at once, so it needs the views to be bound first. initData replaces
 * null or empty fields with fixed fallback text, so no text field is left blank.
 */
package com.garvavia.shian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.utils.ImageLoader;
import com.garvavia.shian.widget.CircleImageView;

public class VideoCourseDetialFragment extends Fragment implements View.OnClickListener{
	
	private View view;
	private TextView courseTitle,coursePay,courseCredit,courseData,courseTeacher,courseTeacherLeval,courseDetialCredit,
	courseDetialPeople,courseContent;
	private CircleImageView teacherIcon;
	private ImageLoader mImageLoader;
	private CourseDetialBean mCourseDetialBean;
	public static VideoCourseDetialFragment newInstance() {
		return new VideoCourseDetialFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_course_detial, container, false);// 实例化布局
		initView();
		return view;
	}
	private void initView() {
		// A new ImageLoader is created each time the view is built, tied to the current activity.
		mImageLoader = new ImageLoader(getActivity());
		courseTitle = view.findViewById(R.id.tv_course_title);
		coursePay = view.findViewById(R.id.tv_course_pay);
		courseCredit = view.findViewById(R.id.tv_course_credit);
		courseData = view.findViewById(R.id.tv_course_data);
		view.findViewById(R.id.ll_course_detial_share).setOnClickListener(this);
		view.findViewById(R.id.ll_course_detial_collection).setOnClickListener(this);
		view.findViewById(R.id.ll_course_detial_down).setOnClickListener(this);
		courseTeacher = view.findViewById(R.id.tv_course_teacher);
		courseTeacherLeval = view.findViewById(R.id.tv_course_teacher_leval);
		courseDetialCredit = view.findViewById(R.id.tv_course_detial_credit);
		courseDetialPeople = view.findViewById(R.id.tv_course_detial_people);
		teacherIcon = view.findViewById(R.id.iv_teacher_cion);
		courseContent = view.findViewById(R.id.tv_course_content);
		// Renders a bean that was already stored, such as when the view is rebuilt after being
		// destroyed.
		if(mCourseDetialBean != null)
			initData();
	}
	/**
	 * Relies on initView having run, because initData writes straight into the bound views and the
	 * image loader.
	 */
	public void setCourseData(CourseDetialBean mCourseDetialBean ){
		this.mCourseDetialBean = mCourseDetialBean; 
		initData();
	}
	private void initData() {
		// Each text field follows the same rule: a null or empty value shows the fixed placeholder
		// 暂无, and any other value is shown as is.
		courseTitle.setText((mCourseDetialBean.getTitle() != null && !"".equals(mCourseDetialBean.getTitle()))?mCourseDetialBean.getTitle():"暂无");
		courseTeacher.setText((mCourseDetialBean.getAuthor() != null && !"".equals(mCourseDetialBean.getAuthor()))?mCourseDetialBean.getAuthor():"暂无");
		courseContent.setText((mCourseDetialBean.getDesc() != null && !"".equals(mCourseDetialBean.getDesc()))?mCourseDetialBean.getDesc():"暂无");
		// Credit falls back to 0 and always gets the 学分 suffix, so "3" shows as 3学分 and a null or
		// empty value as 0学分.
		courseCredit.setText(((mCourseDetialBean.getLearn_credit() != null && !"".equals(mCourseDetialBean.getLearn_credit()))?mCourseDetialBean.getLearn_credit():"0")+"学分");
		courseTeacherLeval.setText((mCourseDetialBean.getAuthor_posi() != null && !"".equals(mCourseDetialBean.getAuthor_posi()))?mCourseDetialBean.getAuthor_posi():"暂无");
		courseData.setText((mCourseDetialBean.getEndDate() != null && !"".equals(mCourseDetialBean.getEndDate()))?mCourseDetialBean.getEndDate():"暂无");
		// Price always gets the ¥ prefix and falls back to 0.0, so "12.5" shows as ¥ 12.5 and an
		// empty price as ¥ 0.0.
		coursePay.setText("¥ "+((mCourseDetialBean.getPrice() != null && !"".equals(mCourseDetialBean.getPrice()))?mCourseDetialBean.getPrice():"0.0"));
		
		// The avatar value is passed to the loader without the null or empty check used for the
		// text fields.
		mImageLoader.DisplayImage(mCourseDetialBean.getAuthor_img(), teacherIcon);
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Each of the three action areas registered in initView shows the same toast, and other
		// ids do nothing.
		switch (v.getId()) {
		
		case R.id.ll_course_detial_share:
			Toast.makeText(getActivity(), "此功能暂未开放！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_course_detial_collection:
			Toast.makeText(getActivity(), "此功能暂未开放！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_course_detial_down:
			Toast.makeText(getActivity(), "此功能暂未开放！", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
