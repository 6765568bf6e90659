/*
 * First step of password recovery. The screen loads an image captcha in onCreate, reloads it when
 * the image is tapped and after every parsed response, and check sends the phone number and the
 * typed captcha to the SMS send endpoint. A "1" response passes the phone to BackPasswordActivity
 * as "mobile" and finishes this screen; other codes show the server message and re-enable the next
 * button. The captcha URL is built the same way in three places, so a change to it must be made in
 * all three.
 */
package com.talledex.rsworker.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity2;
import com.talledex.rsworker.constants.SmsConstants;
import com.talledex.rsworker.utils.DateUtils;
import com.talledex.rsworker.utils.ImageUtils;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.http.HBXHttpResponseWithObject;
import com.talledex.rsworker.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录用户身份验证
 */
@ContentView(R.layout.verify_identity_layout)
public class VerifyIdentityActivity extends BaseActivity2 {

    @ViewInject(R.id.et_phone)          EditText phoneInput;
    @ViewInject(R.id.tv_btn)            TextView nextButton;
    @ViewInject(R.id.title)             TextView titleView;
    /**
     * Also a click target: tapping it reloads the captcha.
     */
    @ViewInject(R.id.code_img)          ImageView codeImage;
    @ViewInject(R.id.image_code)        EditText imageCodeInput;

    /**
     * 控件注解事件
     *
     * @param view 点击的控件
     */
    @Event({R.id.back_left,R.id.tv_btn,R.id.code_img})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_btn:
                nextButton.setEnabled(false);
                check();
                break;
            case R.id.code_img:
                // The timestamp query gives each load a different URL, so a tap requests a new
                // image instead of repeating the same address.
                String captchaUrl = AppUrls.url_pre.concat("data/verify?" + DateUtils.getTimestampByTime());
                ImageUtils.withUrlInfoImage(context, captchaUrl, codeImage);
                break;
        }
    }

    /**
     * 下一步验证
     */
    public void check(){
        // Declared final because the callback below reads it when building the intent for the next
        // screen.
        final String phone = phoneInput.getText().toString().trim();
        // The phone is checked before the captcha, and only the first missing value is reported.
        if(StringUtils.isEmpty(phone)){
            nextButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请输入手机号");
            return;
        }
        String imageCode = imageCodeInput.getText().toString().trim();
        if(StringUtils.isEmpty(imageCode)){
            nextButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请输入图形码");
            return;
        }

        RequestParams params = new RequestParams();
        // No token is sent here; the mobile number and the captcha answer identify the request
        // instead.
        params.addBodyParameter("mobileSmsType", SmsConstants.smsType);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("verifyCode", imageCode);

        //请求
        HBXHttpClient.post(AppUrls.API_THIRD_WORKER_SENDCODE, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                nextButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject httpResponse = JSON.parseObject(result, HBXHttpResponseWithObject.class);

                    // Reloaded before the code is checked, so after a rejected answer the user
                    // sees a new image to type; the catch block does not reload it.
                    String captchaUrl = AppUrls.url_pre.concat("data/verify?" + DateUtils.getTimestampByTime());
                    ImageUtils.withUrlInfoImage(context, captchaUrl, codeImage);

                    if ("1".equals(httpResponse.getCode())) {
                        intent = new Intent();
                        intent.putExtra("mobile",phone);
                        intent.setClass(context,BackPasswordActivity.class);
                        startActivity(intent);
                        // finish drops this step, so going back from BackPasswordActivity skips
                        // it.
                        finish();

                    }else{
                        OtherUtils.showShortToastInAnyThread(activity, httpResponse.getMsg());
                        nextButton.setEnabled(true);
                    }
                }catch (Exception e){
                    CustomProgressDialog.dismissDialog(progressDialog);
                    nextButton.setEnabled(true);
                    Toast.makeText(activity,R.string.network_error,Toast.LENGTH_LONG).show();
                }
            }
        }, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("找回密码");

        //图形验证码
        String captchaUrl = AppUrls.url_pre.concat("data/verify?" + DateUtils.getTimestampByTime());
        // Loaded once at start so a captcha is on screen before the user first taps next.
        ImageUtils.withUrlInfoImage(context, captchaUrl, codeImage);
    }

}
