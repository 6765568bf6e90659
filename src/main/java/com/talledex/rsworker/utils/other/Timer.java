/*
 * Drives a TextView as a countdown button: while ticking it blocks clicks and shows the fixed
 * prefix plus the remaining seconds in gray, and on finish it re-enables clicks with the red
 * style.
 */
package com.talledex.rsworker.utils.other;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.talledex.rsworker.R;

public class Timer extends CountDownTimer{
    private TextView textView;

    public Timer(TextView textView,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    public Timer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取");
        textView.setClickable(true);
        textView.setBackgroundResource(R.drawable.shape_corner_5_red);
        textView.setTextColor(Color.parseColor("#ff0000"));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division truncates, so 59,999 ms remaining shows 59.
        textView.setText("重新获取" + millisUntilFinished / 1000);
        textView.setBackgroundResource(R.drawable.shape_corner_5_gray);
        textView.setTextColor(Color.parseColor("#999999"));
    }
}
