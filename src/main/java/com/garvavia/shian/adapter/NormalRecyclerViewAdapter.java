/*
 * Shows a list of strings as rows built on SlidingButtonView, each with a delete button revealed
 * by sliding. The constructor seeds 20 sample entries and casts the context to
 * IonSlidingViewClickListener, so the hosting context must implement that interface or
 * construction throws ClassCastException. The adapter tracks at most one open menu in mMenu. A row
 * reports opening through onMenuIsOpen, and a touch on another row closes it through onDownOrMove.
 * Taps on the row text close an open menu instead of reporting a click. Delete taps are passed on
 * with the row's current layout position, and removeData drops the entry with a removal animation.
 */
package com.garvavia.shian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.shian.R;
import com.garvavia.shian.widget.SlidingButtonView;

import java.util.ArrayList;
import java.util.List;

public class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.MyViewHolder> implements SlidingButtonView.IonSlidingButtonListener {
    /**
     * Starts with 20 sample strings, indexes 0 to 19, until updateData replaces the list.
     */
    private List<String> mDatas = new ArrayList<>();
    private IonSlidingViewClickListener mSlidingViewClickListener;
    private Context mContext;
    private int mScreenWidth;
    /**
     * The row whose menu is open, or null when none is open.
     */
    private SlidingButtonView mMenu = null;
    public  NormalRecyclerViewAdapter(Context context, int screenWidth){
        mContext = context;
        mScreenWidth = screenWidth;
        mSlidingViewClickListener = (IonSlidingViewClickListener) context;
        for (int i = 0; i < 20; i++) {
            mDatas.add("第" + i + "个测试");
        }
    }

    /**
     * 更新数据，替换原有数据
     */
    public void updateData(List<String> items) {
        // Stores the caller's list itself, so later removeData calls change that same list.
        mDatas = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The content part is sized to one screen width.
        holder.layout_content.getLayoutParams().width =  mScreenWidth;
        // Positions 0, 3, 6 and so on show layout_content2, and all other positions show
        // layout_content3.
        if(position%3==0){
            holder.layout_content2.setVisibility(View.VISIBLE);
            holder.layout_content3.setVisibility(View.GONE);
        }else{
            holder.layout_content2.setVisibility(View.GONE);
            holder.layout_content3.setVisibility(View.VISIBLE);
        }
        holder.mChapterName.setText(mDatas.get(position));
        holder.mSubChapterName.setText("我是小可爱啊！");
        holder.mSubChapterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果有菜单打开则关闭菜单，否则回调条目点击
                if(menuIsOpen()){
                    closeMenu();
                }else {
                    // getLayoutPosition is read at click time because notifyItemRemoved does not
                    // rebind the other rows. A captured position would point one entry too far
                    // after a removal above it.
                    mSlidingViewClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        holder.mChapterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果有菜单打开则关闭菜单，否则回调条目点击
                if(menuIsOpen()){
                    closeMenu();
                }else {
                    mSlidingViewClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No menu check here, so a delete tap always reaches the listener.
                mSlidingViewClickListener.onDeleteBtnCilck(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout root must be a SlidingButtonView, because the holder casts itemView to that
        // type.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_down_cataloge, parent, false);
        return new MyViewHolder(view);
    }

    //删除数据
    public void removeData(int position) {
        // Position must be within 0 to size-1 or remove throws. notifyItemRemoved animates only
        // this row.
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup layout_content,layout_content2,layout_content3;
        public TextView btn_Delete, mChapterName, mSubChapterName, mSubChapterDownSize,mChapterNum;
        public ImageView mSubChapterIcon, mSubChapterDownState;

        public MyViewHolder(View itemView) {
            super(itemView);
            btn_Delete = itemView.findViewById(R.id.tv_delete);
            mChapterName = itemView.findViewById(R.id.tv_chapter_name);
            mSubChapterName = itemView.findViewById(R.id.tv_sub_chapter_name);
            mSubChapterDownSize = itemView.findViewById(R.id.tv_sub_chapter_down_size);
            mChapterNum = itemView.findViewById(R.id.tv_chapter_num);
            layout_content = itemView.findViewById(R.id.layout_content);
            layout_content2 = itemView.findViewById(R.id.layout_content2);
            layout_content3 = itemView.findViewById(R.id.layout_content3);
            mSubChapterIcon = itemView.findViewById(R.id.iv_sub_chapter_icon);
            mSubChapterDownState = itemView.findViewById(R.id.iv_down_icon);
            ((SlidingButtonView) itemView).setSlidingButtonListener(NormalRecyclerViewAdapter.this);
        }
    }

    /**
     * 删除菜单打开信息接收
     */
    @Override
    public void onMenuIsOpen(View view) {
        // Remembers the row whose menu opened so that a later touch or tap can close it.
        mMenu = (SlidingButtonView) view;
    }

    /**
     * 滑动或者点击了Item监听
     */
    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        // A touch on the row whose menu is open leaves it open. A touch on any other row closes
        // it.
        if(menuIsOpen()){
            if(mMenu != slidingButtonView){
                closeMenu();
            }
        }
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        // mMenu must be non-null. Every caller in this adapter checks menuIsOpen first.
        mMenu.closeMenu();
        mMenu = null;
    }

    /**
     * 判断是否有菜单打开
     */
    public Boolean menuIsOpen() {
        return mMenu != null;
    }

    public interface IonSlidingViewClickListener {
        void onItemClick(View view, int position);
        void onDeleteBtnCilck(View view,int position);
    }
}
