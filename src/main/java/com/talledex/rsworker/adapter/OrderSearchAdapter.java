/*
 * Renders order rows for searches and order lists, with load-more paging from LoadMoreModule.
 * convert fills in the order number, guest name and phone, and a shortened address. It picks one
 * time field and its matching label by status or type. The type slot holds either the status label
 * or the order type, depending on the search flag, and an optional load number section follows.
 */
package com.talledex.rsworker.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talledex.rsworker.R;
import com.talledex.rsworker.model.order.Order;
import com.talledex.rsworker.utils.StringUtils;

import java.util.ArrayList;

public class OrderSearchAdapter extends BaseQuickAdapter<Order, OrderSearchAdapter.OrderSearchViewHolder> implements com.chad.library.adapter.base.module.LoadMoreModule {

    ArrayList<Order> orders;
    private Context context;

    public OrderSearchAdapter(Context context,  ArrayList<Order> orders){
        super(R.layout.order_search_item, orders);
        this.orders = orders;
        this.context=context;
    }

    @Override
    protected void convert(OrderSearchViewHolder holder, Order order) {
        holder.orderNoView.setText(order.getOrdNo());
        holder.nameView.setText(order.getOrdGuestname());
        holder.phoneView.setText(order.getOrdGuestphone());
        // Addresses over 18 characters are cut to their first 16 plus "..."; e.g. a 20-character
        // address shows 16 characters and the ellipsis, while 17 or 18 characters show whole. An
        // empty or null address clears the text, so a recycled row keeps no old address.
        if(StringUtils.isNotEmpty(order.getOrdGuestaddress())){
            if(order.getOrdGuestaddress().length()>18) {
                holder.addressView.setText(order.getOrdGuestaddress().substring(0,16) + "...");
            }else {
                holder.addressView.setText(order.getOrdGuestaddress());
            }
        }else {
            holder.addressView.setText("");
        }
        // Branches are tried in order and the first match wins: status 10, then 19 or 20, then 9,
        // 11 or 13, then the two order types, then a non-empty arrival time, else a fixed label
        // and value. So a status 10 order that has an arrival time still shows ordShopendtime.
        String status = order.getOrdStatus();
        if ("10".equals(status)) {
            holder.labelView.setText("完工时间：");
            holder.timeView.setText(order.getOrdShopendtime());
        } else if ("19".equals(status) || "20".equals(status)) {
            holder.labelView.setText("结算时间：");
            holder.timeView.setText(order.getEsHbxendTime());
        } else if ("9".equals(status) || "11".equals(status) || "13".equals(status)) {
            holder.labelView.setText("服务时间：");
            holder.timeView.setText(order.getOrdEnddate());
        } else if("返货".equals(order.getOrdType())||"维修".equals(order.getOrdType())){
            holder.labelView.setText("接单时间：");
            holder.timeView.setText(order.getEsAssignTime());
        } else if(StringUtils.isNotEmpty(order.getOrdArrivaltime())) {
            holder.labelView.setText("到货时间：");
            holder.timeView.setText(order.getOrdArrivaltime());
        } else {
            holder.labelView.setText("是否到货：");
            holder.timeView.setText("否");
        }
        // Search results show the status label in the type slot; other lists show the order type.
        if(order.isSearch()) {
            holder.typeView.setText(order.getOrdStatusLabel());
        }else {
            holder.typeView.setText(order.getOrdType());
        }
        // Visibility is set on both paths of every bind, so recycled rows do not keep a previous
        // load number.
        if(StringUtils.isNotEmpty(order.getOrdLoadno())) {
            holder.loadnoLayout.setVisibility(View.VISIBLE);
            holder.loadnoView.setText(order.getOrdLoadno());
        } else {
            holder.loadnoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static holder whose views are looked up once per inflated order_search_item row.
     */
    class OrderSearchViewHolder extends BaseViewHolder{

        TextView orderNoView;
        TextView phoneView;
        TextView nameView;
        TextView addressView;
        TextView timeView;
        TextView labelView;
        TextView typeView;
        LinearLayout loadnoLayout;
        TextView loadnoView;

        public OrderSearchViewHolder(View itemView) {
            super(itemView);
            orderNoView = itemView.findViewById(R.id.order_no);
            phoneView = itemView.findViewById(R.id.order_guest_phone);
            nameView = itemView.findViewById(R.id.order_guest_name);
            addressView = (TextView) itemView.findViewById(R.id.order_guest_address);
            timeView = itemView.findViewById(R.id.arrival_time);
            labelView = itemView.findViewById(R.id.label_text);
            typeView = itemView.findViewById(R.id.order_type);
            loadnoLayout = itemView.findViewById(R.id.loadno_layout);
            loadnoView = itemView.findViewById(R.id.order_loadno);
        }
    }
}
