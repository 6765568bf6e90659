/*
 * Resets a worker's login password for the mobile number handed in through the launching intent,
 * using a check code the user types. A tap on submit disables the button before `submit` runs, so
 * a second reset cannot start while one is pending. `submit` checks the inputs, then posts the new
 * password, the code and the mobile number to the reset endpoint. The JSON reply either opens the
 * password login screen and closes this one, or shows the server's message. The validation,
 * error-reply, parse-failure and network-error paths re-enable the button.
 */
package com.talledex.rsworker.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.R;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.activity.base.BaseActivity2;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.http.HBXHttpResponseWithObject;
import com.talledex.rsworker.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.back_password_layout)
public class BackPasswordActivity extends BaseActivity2 {

    @ViewInject(R.id.password)
    EditText passwordInput;

    @ViewInject(R.id.confirm_password)
    EditText confirmPasswordInput;

    @ViewInject(R.id.confirm_submit)
    TextView submitButton;

    @ViewInject(R.id.et_check_code)
    EditText checkCodeInput;

    @ViewInject(R.id.title)
    TextView titleText;

    /**
     * xUtils routes clicks on both ids here; the button is disabled before `submit`, so `submit`
     * must re-enable it on every path that stays on this screen.
     */
    @Event({R.id.back_left, R.id.confirm_submit})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.confirm_submit:
                submitButton.setEnabled(false);
                submit();
                break;
            case R.id.back_left:
                finish();
                break;
        }
    }

    /**
     * Read once in `onCreate` from the "mobile" extra and sent unchanged as the "mobile" body
     * parameter.
     */
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getIntent().getStringExtra("mobile");
        titleText.setText("重置登录密码");
    }

    public void submit() {
        String password = passwordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        String checkCode = checkCodeInput.getText().toString().trim();
        // The checks run in this order: code, then password, then match. Trimming makes a
        // whitespace-only entry count as empty, and " abc " with "abc" counts as a match.
        if(StringUtils.isEmpty(checkCode)){
            OtherUtils.showShortToastInAnyThread(activity, "请输入验证码");
            submitButton.setEnabled(true);
            return;
        }
        if (StringUtils.isEmpty(password)) {
            OtherUtils.showShortToastInAnyThread(activity, "请输入密码");
            submitButton.setEnabled(true);
            return;
        }
        if(!password.equals(confirmPassword)){
            OtherUtils.showShortToastInAnyThread(activity, "密码两次输入不一致");
            submitButton.setEnabled(true);
            return;
        }
        RequestParams params = new RequestParams();
        // Only the MD5 digest of the trimmed password is sent, never the typed text.
        params.addBodyParameter("password", MD5.md5(password));
        params.addBodyParameter("code", checkCode);
        params.addBodyParameter("mobile", mobile);
        HBXHttpClient.post(AppUrls.API_WORKER_MODIFY_RESET_PASSWORD, params, new HBXHttpCommonCallback<String>(){

            @Override
            public void onStart() {
                //如果不是activity关闭状态的时候才显示progressDialog
                if(!activity.isFinishing()){
                    progressDialog.show();
                }
            }


            @Override
            public void onSuccess(String result) {
                try{
                    // The dialog is closed before parsing, so it is gone whichever branch follows.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject response = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    // Only the code string "1" counts as success; any other value, including a
                    // null code, shows the server message and re-enables the button.
                    if("1".equals(response.getCode())){
                        OtherUtils.showShortToastInAnyThread(activity, "密码设置成功，请登录");
                        Intent intent = new Intent();
                        // The "form" extra set to "login" goes to the password login screen.
                        // Calling `finish` removes this screen, so back does not return to it.
                        intent.putExtra("form", "login");
                        intent.setClass(context, PasswordLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        OtherUtils.showShortToastInAnyThread(activity, response.getMsg());
                        submitButton.setEnabled(true);
                    }
                }catch (Exception e){
                    //关闭数据加载进度条
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // This path is reached when the reply cannot be parsed or has no usable body.
                    // The dialog is closed here as well, since the failure may come before the
                    // first dismiss.
                    submitButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure re-enables the button and closes the dialog before showing
                // the network_out message.
                submitButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }
        }, true);

    }
}
