/*
 * Password login screen. onCreate binds the views, sends four clicks through onClick and builds
 * the agreement line from two clickable spans that open WebBaseActivity pages on AppUrls.hostUrl.
 * Tapping the login button disables it and calls login, which checks the network, the phone or
 * username, the password and the agreement box in that order. It then posts the credentials with
 * the password replaced by its MD5 digest. Every rejected check and every failed or unparsable
 * response re-enables the button; a response code of "1" stores the returned token under "token"
 * and starts MainActivity.
 */
package com.talledex.rsworker.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity2;
import com.talledex.rsworker.activity.common.WebBaseActivity;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.model.common.UserInfo;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.SharedPreferencesUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

/**
 * @describe 密码登录
 */
public class PasswordLoginActivity extends BaseActivity2 implements View.OnClickListener {

    EditText usernameInput,passwordInput;
    TextView loginButton,questionLink,forgetPassLink,phoneLoginLink,agreementText;
    /**
     * Has to be ticked before login sends anything; its state is read only inside login, never on
     * change.
     */
    private CheckBox agreementCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_login_layout);

        usernameInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);

        loginButton = (TextView) findViewById(R.id.tv_login_2);
        questionLink = (TextView) findViewById(R.id.tv_question);
        forgetPassLink = (TextView) findViewById(R.id.forget_pass);
        phoneLoginLink = (TextView) findViewById(R.id.tv_phone_login);
        agreementText = (TextView) findViewById(R.id.agreement);
        agreementCheck = (CheckBox) findViewById(R.id.radio);

        loginButton.setOnClickListener(this);
        questionLink.setOnClickListener(this);
        forgetPassLink.setOnClickListener(this);
        // agreementText gets no click listener; its links are served by the spans and the movement
        // method set below.
        phoneLoginLink.setOnClickListener(this);

        //入驻协议Clickable
        SpannableString serviceSpan = new SpannableString("入驻协议");
        //隐私政策Clickable
        SpannableString privacySpan = new SpannableString("隐私政策");

        // The span covers the whole string, from 0 to its length of 4, so a tap on any of its
        // characters opens the privacy page built from hostUrl plus "/app/privacy".
        privacySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                intent.putExtra("web_url", AppUrls.hostUrl.concat("/app/privacy"));
                startActivity(intent);
            }
            // Overridden without calling super, so only the colour is set to blue and the default
            // link styling, such as the underline, is not applied.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        }, 0, privacySpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Built the same way as the privacy span; the two differ only in the path appended to
        // hostUrl, here "/app/service".
        serviceSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                intent.putExtra("web_url", AppUrls.hostUrl.concat("/app/service"));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        }, 0, serviceSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // setText clears any earlier content, then the appends build "请阅读并勾选入驻协议及隐私政策" with both
        // spans kept on their characters.
        agreementText.setText("请阅读并勾选");
        agreementText.append(serviceSpan);
        agreementText.append("及");
        agreementText.append(privacySpan);

        // Without LinkMovementMethod the TextView does not pass taps on to ClickableSpan.onClick,
        // so the links would be drawn but would not respond.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //登陆验证
    public void login(){
        // Expects the caller to have disabled loginButton already; every early return below
        // re-enables it so the user can try again.
        if (!isNetworkConnected(this)) {
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,R.string.check_network);
            return;
        }

        // The account is trimmed but the password is not, so spaces around the password become
        // part of the string that gets hashed.
        String phone = usernameInput.getText().toString().trim();
        String pass = passwordInput.getText().toString();

        if (StringUtils.isEmpty(phone)) {
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入手机号或用户名");
            return;
        }
        if (StringUtils.isEmpty(pass)) {
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请输入密码");
            return;
        }
        if(!agreementCheck.isChecked()){
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请勾选协议");
            return;
        }

        RequestParams params = new RequestParams();
        //手机号或用户名
        params.addBodyParameter("wkPhone", phone);
        //密码
        params.addBodyParameter("wkPassword", MD5.md5(pass));
        // These two values are fixed for this screen; only wkPhone and wkPassword change with the
        // input.
        params.addBodyParameter("loginType", "account_password");
        params.addBodyParameter("lnLogintype", "3");

        //登录请求
        HBXHttpClient.post(AppUrls.API_THIRD_WORKER_PHONELOGIN, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or HTTP failure closes the dialog opened in onStart and unlocks the
                // button for another attempt.
                loginButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
            @Override
            public void onStart() {
                // Showing a dialog on an activity that is finishing can throw, so the dialog is
                // skipped in that case.
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }
            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);

                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    // Codes are compared as strings, and "1".equals also handles a null code,
                    // which falls to the else branch and shows the server message.
                    if ("1".equals(responseData.getCode())) {
                        // The data field is parsed a second time as UserInfo; any exception from
                        // this parse or from storing the token lands in the catch, which
                        // re-enables the button and shows network_error.
                        UserInfo userInfo = JSON.parseObject(responseData.getData(), UserInfo.class);
                        //存本地
                        SharedPreferencesUtils.setSharedPreferences("token", userInfo.getToken(), context);
                        //跳转
                        intent = new Intent();
                        // Fills the inherited intent field. finish is not called, so going back
                        // from MainActivity returns to this screen.
                        intent.setClass(context, MainActivity.class);
                        startActivity(intent);

                    }else{
                        OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                        loginButton.setEnabled(true);
                    }
                }catch (Exception e){
                    loginButton.setEnabled(true);
                    Toast.makeText(activity,R.string.network_error,Toast.LENGTH_LONG).show();
                }
            }
        }, true);
    }

    /**
     * 点击事件
     *
     * @param v 点击控件
     */
    @Override
    public void onClick(View v) {
        // Navigating cases fill the inherited intent and break to the shared startActivity at the
        // end; the login case and default return early so no leftover intent is started.
        switch (v.getId()){
            case R.id.tv_phone_login:
                intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                break;

            case R.id.tv_login_2:
                // Disabled before login runs so a second tap can't post a duplicate request while
                // the first is pending.
                loginButton.setEnabled(false);
                login();
                return;

            case R.id.forget_pass:
                intent = new Intent();
                intent.setClass(activity, VerifyIdentityActivity.class);
                break;

            case R.id.tv_question:
                intent = new Intent();
                intent.setClass(context, WebBaseActivity.class);
                // Unlike the two agreement links, this page also gets a "title" extra.
                intent.putExtra("web_url", AppUrls.hostUrl + "/app/h5/problem");
                intent.putExtra("title", "常见问题");
                break;

            default:
                return;
        }
        startActivity(intent);
    }

}
