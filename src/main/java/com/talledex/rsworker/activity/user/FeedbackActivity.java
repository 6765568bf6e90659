/*
 * Sends free-text feedback, an optional contact and an anonymous flag to the customer-say
 * endpoint, together with the inherited token. Click listeners are set by hand in `onCreate`. The
 * submit button is never disabled, so each tap with non-empty content posts a new request. The
 * reply code decides between three outcomes: closing the screen, opening the login screen, or
 * showing the server message.
 */
package com.talledex.rsworker.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.R;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.activity.base.BaseActivity2;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.views.CustomProgressDialog;
import com.talledex.rsworker.views.SmoothCheckBox;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.feedback_layout)
public class FeedbackActivity extends BaseActivity2 {

    @ViewInject(R.id.et_text)
    EditText contentInput;

    @ViewInject(R.id.phone)
    EditText contactInput;

    @ViewInject(R.id.tv_btn)
    TextView submitButton;

    /**
     * This custom checkbox view is read only through `isChecked` when submitting.
     */
    @ViewInject(R.id.anonymous)
    SmoothCheckBox anonymousCheckBox;

    @ViewInject(R.id.title)
    TextView titleText;

    @ViewInject(R.id.back_left)
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("意见反馈");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void submit() {
        String content = contentInput.getText().toString().trim();
        // Content is the only required field, and trimming rejects whitespace-only text. The
        // contact field is sent untrimmed and may be empty.
        if(StringUtils.isEmpty(content)){
            OtherUtils.showShortToastInAnyThread(activity, "请输入您的宝贵意见");
            return;
        }
        RequestParams params = new RequestParams();
        // `token` is inherited from `BaseActivity2`, not set anywhere in this class.
        params.addBodyParameter("token", token);
        params.addBodyParameter("content", content);
        params.addBodyParameter("contact", contactInput.getText().toString());
        // The flag is sent as the literal strings "true" or "false", not as a boolean.
        params.addBodyParameter("anonymous", anonymousCheckBox.isChecked() ? "true" : "false");
        // This fixed value is the same on every submit.
        params.addBodyParameter("sayMode", "3");
        HBXHttpClient.post(AppUrls.API_CUSTOMER_SAY, params, new HBXHttpCommonCallback<String>(){
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                // "1" closes the screen after the toast. "-1" opens `LoginActivity` without
                // finishing, so this screen stays beneath it. Any other code shows the server's
                // message.
                if("1".equals(data.getCode())){
                    OtherUtils.showShortToastInAnyThread(activity, "保存成功");
                    finish();
                }else if("-1".equals(data.getCode())){
                    // `intent` is a field inherited from the base class and is reused here.
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }else{
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // After the base callback runs, only the dialog is closed; no message of its own
                // is shown here.
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }
        }, true);
    }
}
