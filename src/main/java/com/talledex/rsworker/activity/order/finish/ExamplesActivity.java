/*
 * Shows one example image, exam_img1, under a fixed title, with a back button that closes the
 * screen. onCreate sizes the image to the display width less 10dp and makes it twice as tall as it
 * is wide.
 */
package com.talledex.rsworker.activity.order.finish;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity2;
import com.pizidea.imagepicker.Util;

public class ExamplesActivity extends BaseActivity2 {
    ImageView exampleImage;
    TextView titleView;
    ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examples_layout);
        exampleImage = (ImageView) findViewById(R.id.exam_img1);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back_left);
        titleView.setText("返货示例");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamplesActivity.this.finish();
            }
        });
        // For example, if dp2px returns 30, a 1080-pixel-wide display gives a 1050 by 2100 image.
        int imageWidth = getWindowManager().getDefaultDisplay().getWidth() - Util.dp2px(context, 10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth * 2);
        exampleImage.setLayoutParams(lp);
    }
}
