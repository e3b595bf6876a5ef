package com.garvavia.shian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavia.shian.R;

//音频课程-课程目录
public class AudioCourseCatalogFragment extends Fragment {

    public static AudioCourseCatalogFragment newInstance() {
        return new AudioCourseCatalogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_course, container, false);
        ((TextView) view.findViewById(R.id.tv_audio_content)).setText("课程目录");
        return view;
    }
}
