/*
 * Shows a paged list of records with LoadMoreModule support. Each row gives a label picked by the
 * success flag, the place-order time and the content text.
 */
package com.talledex.rsworker.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talledex.rsworker.R;
import com.talledex.rsworker.model.order.Record;

import java.util.ArrayList;

public class RecordAdapter extends BaseQuickAdapter<Record, RecordAdapter.RecordViewHolder> implements com.chad.library.adapter.base.module.LoadMoreModule {


    private Context context;

    private ArrayList<Record> records;

    public RecordAdapter(Context context, ArrayList<Record> records){
        super(R.layout.record_item, records);
        this.context=context;
        this.records = records;
    }

    @Override
    protected void convert(RecordViewHolder holder, Record record) {
        // Only the label depends on success; time and content come from the same fields either
        // way.
        if(record.isHasSuccess()){
            holder.labelView.setText("服务日期");
        }else {
            holder.labelView.setText("预约失败");
        }
        holder.timeView.setText(record.getPlaceorderTime());
        holder.contentView.setText(record.getContent());
    }

    /**
     * The row position serves as the id, so ids are not tied to records and shift when items are
     * inserted or removed before them.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the three text views of a record_item row, looked up once when the row is created.
     */
    final class RecordViewHolder extends BaseViewHolder{
        TextView contentView;
        TextView labelView;
        TextView timeView;
        public RecordViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            labelView = itemView.findViewById(R.id.tv_label);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
