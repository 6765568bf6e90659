/*
 * Anchored popup menu with three entries, each starting an activity from the stored context:
 * change password, log out and feedback. The constructor inflates popup_card and wires the
 * entries. showOnAnchor positions the popup through AnchorPopupWindow and, on Lollipop and later,
 * plays a circular reveal from the anchor's center in place of a window animation.
 */
package com.talledex.rsworker.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.library.popup.anchor.AnchorPopupWindow;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.user.FeedbackActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.activity.user.UpdateLoginPasswordActivity;
import com.talledex.rsworker.utils.SharedPreferencesUtils;

public class PopWindowCardPopup extends AnchorPopupWindow {
    /**
     * Used to start activities and, on logout, cast to Activity and finished, so the popup must be
     * built with an Activity.
     */
    private Context context;
    public PopWindowCardPopup(Context context) {
        super();
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_card, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable plus outside-touchable with a non-null background lets outside taps and the
        // back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Animation style 0 turns off the window's enter animation, so only the circular
            // reveal plays.
            setAnimationStyle(0);
        }

        //点击事件
        TextView changePasswordButton = (TextView) contentView.findViewById(R.id.tv_item_button1);
        //设置点击事件
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, UpdateLoginPasswordActivity.class);
                context.startActivity(intent);
            }
        });
        TextView logoutButton = (TextView) contentView.findViewById(R.id.tv_item_button2);
        //设置点击事件
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores an empty token before opening the login screen. CLEAR_TOP removes
                // activities above an existing login instance, and the current activity is
                // finished.
                SharedPreferencesUtils.setSharedPreferences("token", "", context);
                Intent intent = new Intent();
                intent.setClass(context, PasswordLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });
        TextView feedbackButton = (TextView) contentView.findViewById(R.id.tv_item_button3);
        //设置点击事件
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, FeedbackActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularReveal(final View anchor) {
        final View contentView = getContentView();
        // Posted so it runs once the popup's view is attached and placed, when getLocationOnScreen
        // gives real positions.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int[] contentLocation = new int[2];
                int[] anchorLocation = new int[2];
                contentView.getLocationOnScreen(contentLocation);
                anchor.getLocationOnScreen(anchorLocation);

                // Anchor center in content-view coordinates: an anchor at screen x 500 with width
                // 100 over content at x 300 gives cx 250.
                int cx = anchorLocation[0] - contentLocation[0] + anchor.getWidth() / 2;
                int cy = anchorLocation[1] - contentLocation[1] + anchor.getHeight() / 2;

                // measure(0, 0) passes UNSPECIFIED specs, giving the content's natural size.
                contentView.measure(0, 0);
                int width = contentView.getMeasuredWidth();
                int height = contentView.getMeasuredHeight();

                // The radius reaches the corner farthest from the center: width 300, height 200,
                // cx 250 and cy -20 give hypot(250, 220), about 333.
                float finalRadius = (float) Math.hypot(Math.max(cx, width - cx), Math.max(cy, height - cy));

                Animator circularReveal = ViewAnimationUtils.createCircularReveal(contentView, cx, cy, 0, finalRadius);
                circularReveal.setDuration(500);
                circularReveal.start();
            }
        });
    }

    @Override
    public void showOnAnchor(View anchor, int xoff, int yoff, int contentWidth, int contentHeight, boolean ignoreOverlap) {
        super.showOnAnchor(anchor, xoff, yoff, contentWidth, contentHeight, ignoreOverlap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circularReveal(anchor);
        }
    }
}
