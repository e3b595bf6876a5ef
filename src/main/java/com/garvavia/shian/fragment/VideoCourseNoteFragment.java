/*
 * Provides a fragment whose view is only the inflated note layout, with no data, listeners or
 * state of its own.
 */
package com.garvavia.shian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavia.shian.R;

public class VideoCourseNoteFragment extends Fragment{
	
	
	/**
	 * Takes no parameters, so every instance it returns is configured the same way.
	 */
	public static VideoCourseNoteFragment newInstance() {
		return new VideoCourseNoteFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_note, container, false);// 实例化布局
		
		return view;
	}
	
}
