/*
 * Shows the audio course catalog as a vertical RecyclerView list in fragment_course_catalog,
 * backed by AudioCatalogAdapter. newInstance takes no arguments, so every instance is alike and
 * carries no course data of its own.
 */
package com.garvavia.shian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavia.shian.R;
import com.garvavia.shian.adapter.AudioCatalogAdapter;

//音频课程-课程目录
public class AudioCourseCatalogFragment extends Fragment {

    public static AudioCourseCatalogFragment newInstance() {
        return new AudioCourseCatalogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_course_catalog, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_recycler_view);
        // Without a layout manager, RecyclerView lays out no rows; this one gives a single
        // vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The rows read no course bean, and the audio screen loads none.
        recyclerView.setAdapter(new AudioCatalogAdapter(getActivity(), null));
        return view;
    }
}
