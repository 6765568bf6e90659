/*
 * Lists load numbers, one per loadno_layout row, showing each number and a fixed arrival tag only
 * for entries whose arrival flag is the string "1".
 */
package com.talledex.rsworker.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talledex.rsworker.R;
import com.talledex.rsworker.model.order.LoadNo;

import java.util.ArrayList;

public class LoadNoAdapter extends BaseQuickAdapter<LoadNo, LoadNoAdapter.LoadNoViewHolder> {

    Context context;

    public LoadNoAdapter(Context context,  ArrayList<LoadNo> data) {
        super(R.layout.loadno_layout, data);
        this.context = context;
    }

    @Override
    protected void convert(LoadNoViewHolder holder, LoadNo no) {
        holder.noView.setText(no.getNo());
        // Only the exact string "1" counts; null, "0" or any other value hides the tag. Visibility
        // is set on every bind, so a recycled row never keeps a tag from an earlier entry.
        if ("1".equals(no.getArrival())) {
            holder.arrivalView.setVisibility(View.VISIBLE);
            holder.arrivalView.setText("已到货");
        } else {
            holder.arrivalView.setVisibility(View.GONE);
        }
    }

    static class LoadNoViewHolder extends BaseViewHolder {
        private TextView noView;
        private TextView arrivalView;

        public LoadNoViewHolder(View view) {
            super(view);
            noView = view.findViewById(R.id.tv_no);
            arrivalView = view.findViewById(R.id.tv_arrival);
        }
    }
}
