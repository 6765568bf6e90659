/*
 * An ImageView subclass that adds no behaviour of its own; its three constructors only pass
 * context, attributes and default style to ImageView, so it can be inflated from layout XML or
 * built in code.
 */
package com.talledex.rsworker.views.uploadImg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 上传图片用的 ImageView，图片由 ImageLoader 显示
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
