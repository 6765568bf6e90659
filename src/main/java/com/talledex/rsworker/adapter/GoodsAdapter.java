/*
 * Binds each goods entry to a row of the goods_item layout through BaseQuickAdapter. convert first
 * fills blank class names and units on the model itself. It then builds a title from class name,
 * quantity and unit, and a remark line from either the company remark or the goods name. It also
 * sets up a video icon that, when tapped, opens the goods video URL in WebBaseActivity using the
 * context given at construction.
 */
package com.talledex.rsworker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.common.WebBaseActivity;
import com.talledex.rsworker.model.order.Goods;
import com.talledex.rsworker.utils.StringUtils;

import java.util.ArrayList;

public class GoodsAdapter extends BaseQuickAdapter<Goods, GoodsAdapter.GoodsViewHolder> {

    /**
     * Held only to start WebBaseActivity from the video icon's click listener.
     */
    Context context;

    public GoodsAdapter(Context context, ArrayList<Goods> data) {
        super(R.layout.goods_item, data);
        this.context = context;
    }

    @Override
    protected void convert(GoodsViewHolder holder, final Goods goods) {
        // The fallback is written back into the Goods object, so later reads of the class name
        // also see the goods name.
        if(StringUtils.isEmpty(goods.getGoodsClassName())) {
            goods.setGoodsClassName(goods.getGoodsName());
        }
        // A null unit is turned into an empty string so the title does not end in the text null;
        // e.g. class A, quantity 2, no unit gives "A*2 ".
        if(StringUtils.isEmpty(goods.getUnit())) {
            goods.setUnit("");
        }
        holder.titleView.setText(goods.getGoodsClassName() + "*" + goods.getProductNum() + " " + goods.getUnit());
        if(StringUtils.isNotEmpty(goods.getCompanyRemark())){
            holder.remarkView.setText("故障描述：" + goods.getCompanyRemark());
        }else {
            holder.remarkView.setText("商品型号：" + goods.getGoodsName());
        }
        // With no video the icon is made INVISIBLE rather than GONE, so it keeps its space in the
        // row; with a video a new listener replaces any earlier one on each bind.
        if(StringUtils.isNotEmpty(goods.getVideoUrl())) {
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The URL is passed under the key web_url and the caption under title, so the
                    // receiving activity must read these same keys.
                    intent.putExtra("web_url", goods.getVideoUrl());
                    intent.setClass(context, WebBaseActivity.class);
                    intent.putExtra("title", "视频");
                    context.startActivity(intent);
                }
            });
        }else {
            holder.videoIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the views once per inflated row; titleView is the goodsname_val view and remarkView
     * the goodsname view.
     */
    static class GoodsViewHolder extends BaseViewHolder{
        private TextView titleView;
        private TextView remarkView;
        private ImageView videoIcon;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.goodsname_val);
            remarkView = (TextView) itemView.findViewById(R.id.goodsname);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
        }

    }
}
