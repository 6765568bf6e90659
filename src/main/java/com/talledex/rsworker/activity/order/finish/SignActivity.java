/*
 * Captures the customer's signature for an order being signed off. It reuses the intent it was
 * started with, so every extra set by SignStartActivity travels on. Saving the drawing as a PNG
 * adds the file path under "path", and the same intent is then handed to SignEndActivity before
 * this screen closes.
 */
package com.talledex.rsworker.activity.order.finish;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.utils.DateUtils;
import com.talledex.rsworker.views.SignatureView;

import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.sign_layout)
public class SignActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.sign)
    SignatureView signView;

    @Event({R.id.back_left, R.id.clear, R.id.save})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.clear:
                signView.clear();
                break;
            case R.id.save:
                // Saving only goes ahead once signView.getTouched() is true. Otherwise a toast
                // asks for a signature first and nothing is written.
                if (signView.getTouched()) {
                    // The file goes in the root of external storage and is named sign_ plus
                    // DateUtils.getTimestamp(), giving sign_<timestamp>.png.
                    String fileName = "sign_" + DateUtils.getTimestamp() + ".png";
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
                    try {
                        signView.save(path, true, 10);
                        // Navigation happens only after save returns without an IOException. On
                        // failure this screen stays open and a toast reports it.
                        intent.setClass(context, SignEndActivity.class);
                        intent.putExtra("path", path);
                        startActivity(intent);
                        finish();
                    } catch (IOException e) {
                        Toast.makeText(activity, "签名保存失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "请先签名", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("签字");
        // The intent field is filled here and reused for navigation in getEvent, so the save tap
        // depends on onCreate having run.
        intent = SignActivity.this.getIntent();
    }

}
