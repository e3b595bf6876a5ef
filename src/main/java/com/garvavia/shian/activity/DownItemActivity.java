/*
 * Lists the downloaded videos passed in through the courseNode extra and lets the user play one or
 * swipe it aside to delete it. The swipe menu's single delete item removes the entry from the
 * DownDao store, deletes its file on disk, drops it from the in-memory list and refreshes the
 * adapter. Tapping a row opens PlayLocationVedioActivity_v with the video record and its course
 * id, course name and subtitle. DownDownAdapter reads straight from mCourseLists, so every change
 * to that list must be followed by notifyDataSetChanged.
 */
package com.garvavia.shian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.shian.R;
import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.bean.VedioDownloadInfo;
import com.garvavia.shian.dao.DownDao;
import com.garvavia.shian.swipe.SwipeMenu;
import com.garvavia.shian.swipe.SwipeMenuCreator;
import com.garvavia.shian.swipe.SwipeMenuItem;
import com.garvavia.shian.swipe.SwipeMenuListView;

import java.io.File;
import java.util.List;

public class DownItemActivity extends BaseActivity {
    private DownDao dao;
    private List<VedioDownloadInfo> mCourseLists;
    private DownDownAdapter adapter;
    private SwipeMenuListView mListView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_down_item;
    }

    @Override
    public void initView() {
        ((SAApplication) getApplication()).setOpenActivity(this);
        // The extra must hold a serialised List of VedioDownloadInfo. The cast is unchecked, so a
        // list of another type fails only when an element is read.
        mCourseLists = (List<VedioDownloadInfo>) getIntent().getSerializableExtra("courseNode");

        findViewById(R.id.iv_down_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownItemActivity.this.finish();
            }
        });
        dao = new DownDao(this);
        mListView = findViewById(R.id.lv_down_list);
        adapter = new DownDownAdapter();
        mListView.setAdapter(adapter);
        // Each row gets exactly one menu item, so the click listener only ever sees index 0. The
        // item is 200 pixels wide on a light grey background with 0xDF in each channel.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            DownItemActivity.this);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xDF, 0xDF,
                            0xDF)));
                    // set item width
                    deleteItem.setWidth(200);
                    // set item icon
                    deleteItem.setIcon(R.mipmap.del_icon_normal);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
        mListView.setMenuCreator(creator);
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:

                        // Proceeds only when the list is non-empty and position is at most size -
                        // 1; with 3 entries, positions up to 2 pass, and any larger one just
                        // redraws the list.
                        if (mCourseLists.size() > 0 && (mCourseLists.size() - 1) >= position) {
                            VedioDownloadInfo vedioInfo = mCourseLists.get(position);
                            // The record is deleted from the store and the connection closed
                            // before the file at its save path is removed. The list entry is
                            // dropped last, so position still points at the same item while it is
                            // in use.
                            dao.delete(vedioInfo);
                            dao.closeDb();
                            File file = new File(vedioInfo.getSavepath());
                            if (file.exists()) {
                                file.delete();
                            }
                            mCourseLists.remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mCourseLists directly because the adapter shows that list in
                // its own order.
                Intent intent = new Intent(DownItemActivity.this, PlayLocationVedioActivity_v.class);
                intent.putExtra("vedio_location", mCourseLists.get(position));
                intent.putExtra("courseCid",mCourseLists.get(position).getCourse_id());
                intent.putExtra("courseTitle",mCourseLists.get(position).getCourse_name());
                intent.putExtra("nodeTitle",mCourseLists.get(position).getSubTitle());
                startActivity(intent);
            }
        });
    }


    class DownDownAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCourseLists.size();
        }

        @Override
        public VedioDownloadInfo getItem(int position){
            return mCourseLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            /**
             * 子标题标志
             */
            int ITEM = 2;
             /**
             * 课程名称标志
             */
            int TITLE = 1;
            return mCourseLists.contains(position) ? TITLE : ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = View.inflate(DownItemActivity.this, R.layout.item_down_done, null);
                viewHolder = new ViewHolder(convertView);
            }
            // A new row's ViewHolder tags itself onto the view in its constructor, so getTag
            // returns a holder for both new and recycled rows.
            viewHolder  =(ViewHolder) convertView.getTag();
            VedioDownloadInfo bean = getItem(position);
            // The case numbers are the TITLE (1) and ITEM (2) values from getItemViewType. Case 1
            // shows the course name at 20sp with no play button; case 2 shows the subtitle at
            // 16sp, black on white, with the play button.
            switch (getItemViewType(position)){
                case 1:
                    // Concatenating with an empty string makes a null name show as the text null
                    // instead of failing.
                    viewHolder.vedioName.setText(""+bean.getCourse_name());
                    viewHolder.vedioName.setTextSize(20);
                    viewHolder.playBtn.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.vedioName.setText(""+bean.getSubTitle());
                    viewHolder.vedioName.setTextSize(16);
                    viewHolder.vedioName.setTextColor(Color.BLACK);
                    viewHolder.itemView.setBackgroundColor(Color.WHITE);
                    viewHolder.playBtn.setVisibility(View.VISIBLE);
                    break;
            }
            return convertView;
        }

        class ViewHolder{
            private  LinearLayout itemView;
            private  TextView vedioName;
            private ImageView playBtn;

            /**
             * Looks up the row's views once and stores itself as the view's tag, so getView can
             * reuse it.
             */
            public ViewHolder(View view){
                vedioName = view.findViewById(R.id.vedio_name);
                itemView = view.findViewById(R.id.ll_item);
                playBtn = view.findViewById(R.id.iv_play);
                view.setTag(this);
            }
        }
    }
}
