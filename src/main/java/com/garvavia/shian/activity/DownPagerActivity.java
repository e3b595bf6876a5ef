/*
 * Shows a download list in a RecyclerView and handles the adapter's item and delete-button clicks
 * through the IonSlidingViewClickListener interface it implements. initView binds the back icon to
 * this class's onClick and then runs initData, which sets the layout manager, adapter, animator
 * and divider. Both adapter callbacks only show a toast.
 */
package com.garvavia.shian.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvavia.shian.R;
import com.garvavia.shian.adapter.NormalRecyclerViewAdapter;
import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.utils.AppUtil;

/**
 * 下载管理页面
 */
public class DownPagerActivity extends BaseActivity implements View.OnClickListener, NormalRecyclerViewAdapter.IonSlidingViewClickListener{

    private RecyclerView mRecyclerView;
    private NormalRecyclerViewAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_down_pager;
    }

    @Override
    public void initView() {
        ((SAApplication) getApplication()).setOpenActivity(this);
        mRecyclerView=this.findViewById(R.id.recycler_view);
        super.findViewById(R.id.iv_left_back).setOnClickListener(this);
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so it is the only case handled.
        switch (v.getId()){
            case R.id.iv_left_back:
                DownPagerActivity.this.finish();
                break;
        }
    }

    private void initData(){
        //指定为布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        // The adapter receives this activity, which also implements the adapter's click interface,
        // together with the value returned by getWidth().
        adapter=new NormalRecyclerViewAdapter(this,getWidth());

        //设置动画效果
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //添加分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view ,int postion){
        AppUtil.showToast(DownPagerActivity.this,"我点击了条目了");
    }

    @Override
    public void onDeleteBtnCilck(View view, int position) {
        AppUtil.showToast(DownPagerActivity.this,"我点击了删除按钮了");
    }

}
