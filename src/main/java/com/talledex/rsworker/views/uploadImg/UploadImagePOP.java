/*
 * A bottom popup built from the upload_image_pop layout with three rows. The camera and album rows
 * both go to the single listener the caller passes in, so that listener has to tell them apart by
 * view id. The cancel row only dismisses the popup. The window spans the full width, wraps its
 * content height, takes focus, animates with AnimBottom2 and dismisses on outside touches.
 */
package com.talledex.rsworker.views.uploadImg;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.talledex.rsworker.R;

/**
 * 底部弹出的上传图片选择框：拍照、相册交给调用者的监听，取消关闭弹框
 */
public class UploadImagePOP extends PopupWindow {

    private View mMenuView;

    public UploadImagePOP(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // The layout is inflated with no parent, so its root's layout params are ignored; the
        // width and height come from setWidth and setHeight below.
        mMenuView = LayoutInflater.from(context).inflate(R.layout.upload_image_pop, null);
        View camera = mMenuView.findViewById(R.id.tv_camera);
        View photo = mMenuView.findViewById(R.id.tv_photo);
        View cancel = mMenuView.findViewById(R.id.tv_cancel);

        camera.setOnClickListener(itemsOnClick);
        photo.setOnClickListener(itemsOnClick);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //获取焦点，返回键可关闭
        this.setFocusable(true);
        // The background set below must be non-null for outside touches to reach the window, so
        // the order of these calls does not matter but the drawable does.
        this.setAnimationStyle(R.style.AnimBottom2);
        //点击弹框外部关闭
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOutsideTouchable(true);
    }
}
