/*
 * Displays a course description and a grid of recommended items from a CourseDetial1Bean, and
 * hands the URL of a tapped item back to the host activity's getCourseData. onCreateView runs
 * initView, which binds the views, sets the grid's click listener and renders a bean only if one
 * is already stored. setCourseData stores a new bean and renders it at once, so the views must
 * already exist. Both paths end in initData, which sets the text and builds a fresh adapter over
 * the bean's kctj list.
 */
package com.garvavia.shian.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garvavia.shian.R;
import com.garvavia.shian.activity.VideoCourseDetial1Activity;
import com.garvavia.shian.activity.VideoCourseDetial2Activity;
import com.garvavia.shian.bean.CourseDetial1Bean;

import java.util.List;

/**
 * Shows a course description and a grid of recommended items. Item clicks cast the host to
 * VideoCourseDetial2Activity or VideoCourseDetial1Activity, so it must be hosted by one of them.
 */
public class VideoCourseDetial1Fragment extends Fragment implements View.OnClickListener {

	private View view;
	private TextView courseTitle;
	private Intent intent;
	int variant;
	private GridView plv_mainlist;
	private VideoCourseDetial1Adapter mAdapter;
	private CourseDetial1Bean mCourseDetialBean;

	/**
	 * Sets the variant directly on the field of a new instance, without an arguments bundle.
	 */
	public static VideoCourseDetial1Fragment newInstance(int variant) {
		VideoCourseDetial1Fragment fragment = new VideoCourseDetial1Fragment();
		fragment.variant = variant;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_course_detial1, container, false);// 实例化布局
		initView();
		return view;
	}

	private void initView() {
		courseTitle = view.findViewById(R.id.tv_course_title);
		plv_mainlist = view.findViewById(R.id.plv_mainlist);
		// Renders a bean that is already stored, for example when the view is inflated again after
		// being destroyed; with no bean yet, the grid has no adapter and so no items to tap.
		if (mCourseDetialBean != null)
			initData();
		
		plv_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The position indexes the same kctj list the adapter was built from, so the
				// tapped cell and the forwarded URL always refer to the same item.
				if (getActivity() instanceof VideoCourseDetial2Activity) {
					((VideoCourseDetial2Activity) getActivity()).getCourseData(mCourseDetialBean.getKctj().get(position).getUrl());
				} else {
					((VideoCourseDetial1Activity) getActivity()).getCourseData(mCourseDetialBean.getKctj().get(position).getUrl());
				}
				
			}
		});
	}

	/**
	 * Expects initView to have run, since initData writes to the bound views directly; each call
	 * replaces the grid's adapter with one over the new bean's list.
	 */
	public void setCourseData(CourseDetial1Bean mCourseDetialBean) {
		this.mCourseDetialBean = mCourseDetialBean;
		initData();
	}

	private void initData() {
		// A null or empty description shows the fixed placeholder text 暂无 instead of a blank
		// field.
		courseTitle.setText((mCourseDetialBean.getDesc() != null && !"".equals(mCourseDetialBean.getDesc())) ? mCourseDetialBean.getDesc()
				: "暂无");
		List<CourseDetial1Bean.KctjBean> kctj = mCourseDetialBean.getKctj();
		// A new adapter is made on each call and keeps the list returned by getKctj, which
		// getCount and getView read on demand.
		mAdapter = new VideoCourseDetial1Adapter(getActivity(), kctj);
		plv_mainlist.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each of the three listed ids shows the same short toast, and any other id does nothing.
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

	private class VideoCourseDetial1Adapter extends BaseAdapter {

		private Context context;
		private List<CourseDetial1Bean.KctjBean> items;

		public VideoCourseDetial1Adapter(Context context, List<CourseDetial1Bean.KctjBean> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, so an id names a slot in the list rather
			// than a particular item.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled, and the ViewHolder stored as the tag keeps
			// both child views so a recycled row skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_traininglubo, parent, false);
				holder.tv_title = convertView.findViewById(R.id.tv_title);
				holder.iv_pic = convertView.findViewById(R.id.iv_pic);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 // The item's image path is appended to a fixed base address, so getTypeImg must be a
			 // path relative to it; the image is loaded again on every bind, including for
			 // recycled rows.
			 Glide.with(context).load("http://www.courses.example"+items.get(position).getTypeImg()).into(holder.iv_pic);

			holder.tv_title.setText(items.get(position).getTitle());

			return convertView;
		}

		class ViewHolder {
			ImageView iv_pic;
			TextView tv_title;

		}

	}
}
