// Stand-in for the pizidea image picker library's ImagePickerView (not served by any registry).
package com.pizidea.imagepicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The photo grid of the forms: a GridView that sits inside a scrolling screen, so it takes the
 * height of all its rows instead of scrolling itself.
 */
public class ImagePickerView extends GridView {

    public ImagePickerView(Context context) {
        super(context);
    }

    public ImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumnNumber(int columnNumber) {
        setNumColumns(columnNumber);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height lets the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
