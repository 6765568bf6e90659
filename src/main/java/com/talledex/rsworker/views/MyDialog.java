/*
 * Dialog subclass that animates its content view with Rotate3dAnimation on the way in and out.
 * show() waits for the first layout pass to learn the view's size and stores its center, then
 * chains a 300 ms step and a 100 ms step. dismiss() runs the mirrored pair, 100 ms then 300 ms,
 * and calls the real Dialog.dismiss only when the second ends. Content must be set through
 * setContentView(View), the only overload that records contentView.
 */
package com.talledex.rsworker.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class MyDialog extends Dialog{
    /**
     * Root view passed to setContentView(View); both animation chains run on it, so it must be set
     * before show or dismiss.
     */
    private View contentView;
    /**
     * Pivot for the animations, half the laid-out size: a 600x400 view gives 300,200. The center
     * stays 0,0 if dismiss runs before the first layout.
     */
    private int mCenterX;
    private int mCenterY;
    /**
     * 给自定义Dialog设置两个属性
     * @param context
     * @param themeResId
     */
    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public MyDialog(Context context) {
        super(context);
    }

    protected MyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
    }

    /**
     * Returns at once while the dialog is still visible; the window closes about 400 ms later,
     * when the second animation ends.
     */
    @Override
    public void dismiss() {
        Rotate3dAnimation animation = new Rotate3dAnimation(0, 0, mCenterX, mCenterY,
                50, false);
        animation.setDuration(100);
        // setFillAfter keeps each step's end pose, so the view does not snap back between chained
        // animations.
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Rotate3dAnimation rotate = new Rotate3dAnimation(0, 0, mCenterX, mCenterY,
                        3000, true);
                rotate.setDuration(300);
                rotate.setFillAfter(true);
                rotate.setInterpolator(new DecelerateInterpolator());
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The qualified super call reaches Dialog.dismiss from inside the
                        // listener; calling dismiss() here would start the animation chain again.
                        MyDialog.super.dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                contentView.startAnimation(rotate);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        contentView.startAnimation(animation);
    }

    @Override
    public void show() {
        super.show();
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removing the listener first makes this run once; otherwise every
                                // later layout pass would recompute the center and replay the
                                // entrance.
                                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                mCenterX = contentView.getWidth() / 2;
                                mCenterY = contentView.getHeight() / 2;
                                Rotate3dAnimation animation = new Rotate3dAnimation(0, 0, mCenterX, mCenterY,
                                        3000, false);
                                animation.setDuration(300);
                                animation.setFillAfter(true);
                                animation.setInterpolator(new DecelerateInterpolator());
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        Rotate3dAnimation animation2 = new Rotate3dAnimation(0, 0, mCenterX, mCenterY,
                                                50, true);
                                        animation2.setDuration(100);
                                        animation2.setFillAfter(true);
                                        animation2.setInterpolator(new DecelerateInterpolator());
                                        contentView.startAnimation(animation2);
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                contentView.startAnimation(animation);
                            }
                        });
    }
}
