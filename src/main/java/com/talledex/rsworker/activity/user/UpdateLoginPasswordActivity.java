/*
 * Change-password screen. xUtils annotations bind the views and send the back, get-code and submit
 * clicks to getEvent. getCode posts the token to the SMS send endpoint; a "1" response starts a
 * 60-second Timer on the get-code button, and "-1" opens LoginActivity. submit checks the SMS
 * code, the new password and its confirmation, then posts the password's MD5 with the code and
 * token. On success it shows a re-login notice, opens PasswordLoginActivity and finishes; every
 * failure re-enables the button that was tapped.
 */
package com.talledex.rsworker.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.constants.SmsConstants;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.http.HBXHttpResponseWithObject;
import com.talledex.rsworker.utils.other.Timer;
import com.talledex.rsworker.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改登录密码
 */
@ContentView(R.layout.update_login_password)
public class UpdateLoginPasswordActivity extends BaseActivity {

    /**
     * Disabled on tap. After a "1" response it is handed to Timer instead of being re-enabled
     * here.
     */
    @ViewInject(R.id.tv_get_code)
    TextView getCodeButton;
    @ViewInject(R.id.password)
    EditText passwordInput;
    @ViewInject(R.id.confirm_password)
    EditText confirmPasswordInput;
    @ViewInject(R.id.confirm_submit)
    TextView submitButton;
    @ViewInject(R.id.et_check_code)
    EditText checkCodeInput;
    @ViewInject(R.id.title)
    TextView titleView;

    /**
     * 关闭Activity、提交或获取验证码
     *
     * @param view 点击的控件
     */
    @Event({R.id.back_left,R.id.tv_get_code,R.id.confirm_submit})
    private void getEvent(View view){
        // Private and never called in this class; xUtils sends clicks on the three listed ids
        // here. Each request button is disabled before its method runs so it can't fire a second
        // request while one is pending.
        switch (view.getId()){

            case R.id.confirm_submit:
                submitButton.setEnabled(false);
                submit();
                break;
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_get_code:
                getCodeButton.setEnabled(false);
                getCode();
                break;
        }
    }

    /**
     * 获取验证码
     */
    public void getCode(){
        RequestParams params = new RequestParams();
        // A connect timeout of 30 * 1000 = 30000 ms.
        params.setConnectTimeout(30*1000);
        params.addBodyParameter("mobileSmsType", SmsConstants.smsType);
        // Only the SMS type and the inherited token are sent, with no phone number, unlike the
        // recovery screen, which sends the mobile number and a captcha.
        params.addBodyParameter("token", token);

        //请求
        HBXHttpClient.post(AppUrls.API_THIRD_WORKER_SENDCODE, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getCodeButton.setEnabled(true);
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
                    // Timer receives the button, 60000 ms in total and a 1000 ms step, which gives
                    // 60 ticks; the button is left disabled here.
                    if ("1".equals(httpResponse.getCode())) {
                        // 倒计时60s
                        new Timer(getCodeButton, 60000L, 1000L).start();

                    }else if("-1".equals(httpResponse.getCode())){
                        // Code "-1" opens LoginActivity without finishing this screen or
                        // re-enabling the get-code button.
                        intent = new Intent();
                        intent.setClass(context,LoginActivity.class);
                        startActivity(intent);

                    }else{
                        OtherUtils.showShortToastInAnyThread(activity,httpResponse.getMsg());
                        getCodeButton.setEnabled(true);
                    }
                }catch (Exception e){
                    // Parse errors land here; the dialog is dismissed again in case the exception
                    // came before the first dismiss.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    getCodeButton.setEnabled(true);
                    Toast.makeText(activity,R.string.network_error,Toast.LENGTH_LONG).show();
                }
            }
        }, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleView is read right after super.onCreate and this class never calls findViewById, so
        // the injected views must be bound by the time super returns.
        titleView.setText("修改登录密码");
    }

    /**
     * 提交修改
     */
    public void submit(){
        // Both fields are trimmed before they are compared, so "abc " and "abc" count as equal,
        // and the trimmed value is the one that gets hashed.
        String password = passwordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        String code = checkCodeInput.getText().toString().trim();

        // Only the first failing check is reported, in this order: code, then password, then
        // match. An empty confirmation with a non-empty password fails the match check.
        if(StringUtils.isEmpty(code)){
            OtherUtils.showShortToastInAnyThread(activity,"请输入验证码");
            submitButton.setEnabled(true);

        }else if(StringUtils.isEmpty(password)){
            OtherUtils.showShortToastInAnyThread(activity,"请输入密码");
            submitButton.setEnabled(true);

        }else if(!password.equals(confirmPassword)){
            OtherUtils.showShortToastInAnyThread(activity,"密码两次输入不一致");
            submitButton.setEnabled(true);

        }else{
            RequestParams params = new RequestParams();
            params.setConnectTimeout(30*1000);
            // Only the MD5 of the new password is sent; the confirmation field never leaves the
            // device.
            params.addBodyParameter("password", MD5.md5(password));
            params.addBodyParameter("token", token);
            params.addBodyParameter("code", code);

            //请求
            HBXHttpClient.post(AppUrls.API_WORKER_MODIFY_PASSWORD, params, new HBXHttpCommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    super.onCancelled(cex);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    submitButton.setEnabled(true);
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
                        if ("1".equals(httpResponse.getCode())) {
                            OtherUtils.showShortToastInAnyThread(activity,"密码修改成功，请重新登录");
                            // This local Intent hides the inherited intent field inside this
                            // callback.
                            Intent intent = new Intent();
                            intent.putExtra("form","login");
                            intent.setClass(context,PasswordLoginActivity.class);
                            startActivity(intent);
                            // finish removes this screen, so going back from the login page does
                            // not return to it.
                            finish();

                        }else{
                            OtherUtils.showShortToastInAnyThread(activity,httpResponse.getMsg());
                            submitButton.setEnabled(true);
                        }
                    }catch (Exception e){
                        CustomProgressDialog.dismissDialog(progressDialog);
                        submitButton.setEnabled(true);
                        Toast.makeText(activity,R.string.network_error,Toast.LENGTH_LONG).show();
                    }
                }
            }, true);
        }
    }

}
