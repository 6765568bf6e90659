/*
 * Backs a ListView of selectable names, showing a check icon beside each SelectModel whose sel
 * flag is set. The adapter reads the list it holds by reference, so changes to items through
 * getList show on the next getView. setList swaps in another list the same way.
 */
package com.talledex.rsworker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talledex.rsworker.R;
import com.talledex.rsworker.model.common.SelectModel;

import java.util.ArrayList;

public class SelectListAdapter extends BaseAdapter {

    private Context context;

    /**
     * A single field reused across getView calls; it holds only the holder of the row being bound
     * at that moment, not one per row.
     */
    SelectViewHolder viewHolder;

    private ArrayList<SelectModel> items;

    public SelectListAdapter(Context context, ArrayList<SelectModel> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null, since getCount and getView index it directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to items.
        return position;
    }

    public ArrayList<SelectModel> getList(){
        return this.items;
    }
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated against the parent without attaching and store their holder as the
        // tag. Recycled rows read it back, so findViewById runs once per row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_list_item, parent, false);
            viewHolder = new SelectViewHolder();
            viewHolder.labelView = convertView.findViewById(R.id.select_value);
            viewHolder.checkIcon = convertView.findViewById(R.id.select_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectViewHolder) convertView.getTag();
        }
        viewHolder.labelView.setText(items.get(position).getName());
        // INVISIBLE keeps the icon's space in the row when the item is not selected.
        if(items.get(position).isSel()) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Only replaces the reference; no change notification is sent to the list view here.
     */
    public void setList(ArrayList<SelectModel> items) {
        this.items = items;
    }

    class SelectViewHolder {
        TextView labelView;
        ImageView checkIcon;
    }
}
