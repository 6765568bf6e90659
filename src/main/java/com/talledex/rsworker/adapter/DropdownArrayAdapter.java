/*
 * Filters an ArrayAdapter by substring instead of prefix: the full list is copied once, getCount
 * and getItem read only the currently shown list, and the filter swaps that shown list in when
 * results arrive.
 */
package com.talledex.rsworker.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompleteTextView 的下拉列表适配器：输入内容出现在选项任意位置即匹配
 * （ArrayAdapter 自带的过滤只比较开头）
 */
public class DropdownArrayAdapter<T> extends ArrayAdapter<T> {
    private final List<T> mAllItems;
    private List<T> mShownItems;
    private Filter mFilter;

    public DropdownArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        // Copy taken so later edits to the caller's list do not change what the filter searches.
        mAllItems = new ArrayList<>(objects);
        mShownItems = mAllItems;
    }

    @Override
    public int getCount() {
        return mShownItems.size();
    }

    @Override
    public T getItem(int position) {
        return mShownItems.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so all filtering goes through one ContainsFilter.
        if (mFilter == null) {
            mFilter = new ContainsFilter();
        }
        return mFilter;
    }

    private class ContainsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> matched;
            // An empty or null input shows the full list itself, not a copy.
            if (constraint == null || constraint.length() == 0) {
                matched = mAllItems;
            } else {
                // Both sides are lower-cased, so typing "ab" matches an item whose text is "CAB".
                String key = constraint.toString().toLowerCase();
                matched = new ArrayList<>();
                for (T item : mAllItems) {
                    // String.valueOf uses the item's toString, and a null item becomes "null".
                    if (String.valueOf(item).toLowerCase().contains(key)) {
                        matched.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matched;
            results.count = matched.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mShownItems = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
