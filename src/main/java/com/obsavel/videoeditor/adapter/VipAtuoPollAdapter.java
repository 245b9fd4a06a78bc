/*
 * Feeds a RecyclerView an endless list of item cards built from three parallel resource-id arrays
 * that repeat without end.
 */
package com.obsavel.videoeditor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

/**
 * 无限自动轮播的适配器
 */
public class VipAtuoPollAdapter extends RecyclerView.Adapter {

    /**
     * The three arrays may differ in length; each is indexed by position modulo its own length, so
     * each must be non-empty or binding divides by zero.
     */
    public final int[] backgroundResIds;
    public final int[] imageResIds;
    public final int[] textResIds;

    /**
     * 创建自动轮询适配器
     *
     * @param imageResIds 每个条目的图片
     * @param textResIds 每个条目的文本
     * @param backgroundResIds 每个条目的背景
     */
    public VipAtuoPollAdapter(int[] imageResIds, int[] textResIds, int[] backgroundResIds) {
        this.backgroundResIds = backgroundResIds;
        this.imageResIds = imageResIds;
        this.textResIds = textResIds;
    }

    @Override
    public int getItemCount() {
        // 返回极大值以实现无限滚动
        return Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder mHolder = (MyViewHolder) holder;
        // Example: with 3 backgrounds and 5 images, position 7 uses background 1 and image 2, so
        // arrays of different lengths drift out of step.
        mHolder.rlItemVipBuyInterest.setBackgroundResource(backgroundResIds[position
                % backgroundResIds.length]);
        mHolder.ivItemVipBuyInterest.setImageResource(imageResIds[position % imageResIds.length]);
        mHolder.tvItemVipBuyInterest.setText(textResIds[position % textResIds.length]);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout params from the item layout.
        View view = View.inflate(parent.getContext(), R.layout.item_vip_buy_interest, null);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rl_item_vip_buy_interest)
        public RelativeLayout rlItemVipBuyInterest;
        @BindView(R.id.iv_item_vip_buy_interest)
        public ImageView ivItemVipBuyInterest;
        @BindView(R.id.tv_item_vip_buy_interest)
        public RobotoBoldTextView tvItemVipBuyInterest;

        public MyViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the three BindView fields through the generated binding class
            // before the adapter binds any data.
            ButterKnife.bind(this, itemView);
        }
    }
}
