/*
 * Shows picked images as square cells of a grid. getView builds a fresh ImageView for each
 * position, sizes it from the given width and column count, and hands it to UilImgLoader to load
 * the item path at that size.
 */
package com.talledex.rsworker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pizidea.imagepicker.ImgLoader;
import com.pizidea.imagepicker.UilImgLoader;
import com.pizidea.imagepicker.Util;
import com.pizidea.imagepicker.bean.ImageItem;

/**
 * 图片九宫格适配器
 */
public class ImagePickerAdapter extends ArrayAdapter<ImageItem> {
    ImgLoader imageLoader = new UilImgLoader();

    Context context;
    /**
     * The column default is replaced by the constructor; padding and spacing are in dp and
     * converted with dp2px.
     */
    private int columnCount = 3;
    private int paddingLeft = 16;
    private int paddingRight = 16;
    private int spacing = 5;
    /**
     * Pixel width supplied by the caller, used as the whole row width the cells are fitted into.
     */
    private int screenWidth;

    public ImagePickerAdapter(Context context, int width, int columnNum) {
        super(context, 0);
        this.context = context;
        this.screenWidth = width;
        this.columnCount = columnNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItem item =  getItem(position);
        // square cell size: available width minus side paddings and gaps, split over the columns
        int cellSize = (screenWidth - Util.dp2px(context, paddingLeft + paddingRight + spacing*(columnCount - 1)))/columnCount;
        // convertView is never reused, so each call allocates a new view.
        ImageView photo = new ImageView(context);
        photo.setBackgroundColor(0xff888888);
        photo.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        imageLoader.onPresentImage(photo, item.path, cellSize);
        return photo;
    }
}
