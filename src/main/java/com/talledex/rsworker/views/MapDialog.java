/*
 * Full-screen popup with three map-app choices. Each button's label gets an installed marker when
 * PhoneUtils.isAvilible reports its package. The three choice buttons share the caller's listener,
 * the gone button dismisses, and a release above the ll_popup panel also dismisses.
 */
package com.talledex.rsworker.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.talledex.rsworker.R;
import com.talledex.rsworker.utils.PhoneUtils;

public class MapDialog extends PopupWindow {

    private View mMenuView;
    private Button geode,baidu,tencent,gone;

    public MapDialog(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.map_dialog, null);
        geode = (Button) mMenuView.findViewById(R.id.geode);
        baidu = (Button) mMenuView.findViewById(R.id.baidu);
        tencent = (Button) mMenuView.findViewById(R.id.tencent);
        gone =(Button) mMenuView.findViewById(R.id.gone);

        gone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only the label changes; each button keeps the shared listener whether or not the check
        // passes.
        if (PhoneUtils.isAvilible(context, "com.autonavi.minimap")) {

            geode.setText("高德地图(已安装)");
        }

        if (PhoneUtils.isAvilible(context, "com.baidu.BaiduMap")) {
            baidu.setText("百度地图(已安装)");
        }

        if (PhoneUtils.isAvilible(context, "com.tencent.map")) {
            tencent.setText("腾讯地图(已安装)");
        }


        //设置按钮监听
        geode.setOnClickListener(itemsOnClick);
        // One listener serves all three buttons, so the caller tells them apart by view id.
        baidu.setOnClickListener(itemsOnClick);
        tencent.setOnClickListener(itemsOnClick);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        //设置弹出窗体不获取焦点
        this.setFocusable(false);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom2);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Touch y is in mMenuView coordinates, while getTop is relative to ll_popup's
                // parent, so the check assumes ll_popup sits directly in mMenuView. Returning true
                // consumes every touch on the backdrop.
                int popupTop = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<popupTop){
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

}
