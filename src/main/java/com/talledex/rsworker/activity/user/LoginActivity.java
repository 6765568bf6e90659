/*
 * Signs a worker in with a phone number and a server-sent check code. Requesting that code needs
 * the graphic captcha shown in `codeImage`, which is first loaded in `onCreate`. Views and click
 * listeners are wired by hand, and one `onClick` switch routes taps to the code request, captcha
 * refresh, password login, the help page or login. Each of the code and login buttons is disabled
 * before its request and re-enabled on a validation failure, an error reply, a parse failure or a
 * network error. After a successful code request, the button is handed to a `Timer` built with
 * 60000 and 1000. A successful login stores the returned token under "token" and opens
 * `MainActivity`.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.R;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.activity.base.BaseActivity2;
import com.talledex.rsworker.activity.common.WebBaseActivity;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.constants.SmsConstants;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.model.common.UserInfo;
import com.talledex.rsworker.utils.DateUtils;
import com.talledex.rsworker.utils.ImageUtils;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.SharedPreferencesUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.http.HBXHttpResponseWithObject;
import com.talledex.rsworker.utils.other.Timer;
import com.talledex.rsworker.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/*
 *登录页面
 */
public class LoginActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Shows the captcha image. It is reloaded on tap, after every parsed login reply, and once in
     * `onCreate`.
     */
    ImageView codeImage;
    EditText imageCodeInput;
    private EditText phoneInput;
    private EditText checkCodeInput;
    private TextView questionLoginText;
    private TextView getCodeButton;
    private TextView passwordLoginText;
    private TextView loginButton;
    private CheckBox agreementCheckBox;
    private TextView agreementText;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_get_code://获取验证码
                getCode();
                break;
            case R.id.code_img://验证码的刷新
                // A fresh timestamp is appended as the query string, so each refresh requests a
                // distinct URL of the form data/verify?<timestamp>.
                String url = AppUrls.url_pre.concat("data/verify?" + DateUtils.getTimestampByTime());
                ImageUtils.withUrlInfoImage(context, url, codeImage);
                break;
            case R.id.tv_pass_login://密码登录
                // `intent` is the inherited field, overwritten on each navigation.
                intent = new Intent();
                intent.setClass(activity, PasswordLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_question_login1:
                intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                // The help page URL is the host plus a fixed path, and a title extra goes with it.
                intent.putExtra("web_url", AppUrls.hostUrl + "/app/h5/problem");
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            case R.id.tv_login_1:
                //防止多次提交
                loginButton.setEnabled(false);
                // The button was just disabled; `login` re-enables it on each rejection it
                // handles.
                login();
                break;
        }
    }

    public void getCode(){
        // The button is disabled before validation, so every early return below must re-enable it.
        getCodeButton.setEnabled(false);
        String phone = phoneInput.getText().toString().trim();//手机号
        String imageCode = imageCodeInput.getText().toString().trim();//图形验证码
        // Only emptiness is checked, phone first and then the captcha; the phone format is not
        // validated here.
        if(StringUtils.isEmpty(phone)){
            getCodeButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入手机号");//提示信息
            return;
        }
        if(StringUtils.isEmpty(imageCode)){
            getCodeButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入图形码");//提示信息
            return;
        }
        RequestParams params = new RequestParams();
        // The connection timeout is raised to 30 seconds, 30000 ms, for this request.
        params.setConnectTimeout(30000);
        params.addBodyParameter("mobileSmsType", SmsConstants.mobileSmsType);
        params.addBodyParameter("mobile", phone);//需要获取验证码的电话
        params.addBodyParameter("verifyCode", imageCode);//图形验证码
        // The captcha text travels with the phone number, so the server checks both in one
        // request.
        HBXHttpClient.post(AppUrls.API_THIRD_WORKER_SENDCODE, params, new HBXHttpCommonCallback<String>(){
            @Override
            public void onStart() {
                //如果不是activity关闭状态的时候才显示progressDialog
                if(!isFinishing()){
                    progressDialog.show();
                }
            }


            @Override
            public void onSuccess(String result) {
                try{
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject response = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    // On success the button is left disabled and passed to the `Timer`. On any
                    // other code it is re-enabled and the server's message is shown.
                    if("1".equals(response.getCode())){
                        //定时器，防止快速提交
                        new Timer(getCodeButton, 60000, 1000).start();
                    }else{
                        OtherUtils.showShortToastInAnyThread(activity, response.getMsg());
                        getCodeButton.setEnabled(true);
                    }
                }catch (Exception e){
                    //关闭数据加载进度条
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // The dialog is closed again here because parsing may fail before the dismiss
                    // above has run.
                    getCodeButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure undoes the disable from the start of `getCode` and closes the
                // dialog.
                getCodeButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }
        }, true);
    }

    public void login(){
        // The network check runs before any input is read. Like each rejection below, it
        // re-enables the button that `onClick` disabled.
        if(!isNetworkConnected(this)){
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请检查网络");//提示信息
            return;
        }
        String phone = phoneInput.getText().toString().trim();//手机号
        // Unlike the phone number, the code is read without trimming and sent as typed.
        String code = checkCodeInput.getText().toString();//获取的验证码
        if(StringUtils.isEmpty(phone)){
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入手机号");//提示信息
            return;
        }
        if(StringUtils.isEmpty(code)){
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入验证码");//提示信息
            return;
        }
        // The agreement box is checked last, so a missing phone or code is reported first.
        if(!agreementCheckBox.isChecked()){
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请勾选协议");//提示信息
            return;
        }
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30000);
        // Besides the phone and code, the request carries two fixed values: loginType "mobile" and
        // lnLogintype "3".
        params.addBodyParameter("wkPhone", phone);//手机号
        params.addBodyParameter("code", code);//验证码
        params.addBodyParameter("loginType", "mobile");//登录类型
        params.addBodyParameter("lnLogintype", "3");
        HBXHttpClient.post(AppUrls.API_THIRD_WORKER_PHONELOGIN, params, new HBXHttpCommonCallback<String>(){
            @Override
            public void onStart() {
                //如果不是activity关闭状态的时候才显示progressDialog
                if(!isFinishing()){
                    progressDialog.show();
                }
            }


            @Override
            public void onSuccess(String result) {
                try{
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    // The captcha is reloaded for every reply that parses, before its code is
                    // checked, so a new image appears whether login succeeds or fails.
                    String url = AppUrls.url_pre.concat("data/verify?" + DateUtils.getTimestampByTime());
                    ImageUtils.withUrlInfoImage(context, url, codeImage);
                    if("1".equals(responseData.getCode())){
                        // The data field is parsed again as `UserInfo`, and its token is saved in
                        // shared preferences under the key "token".
                        UserInfo userInfo = JSON.parseObject(responseData.getData(), UserInfo.class);
                        String token = userInfo.getToken();
                        SharedPreferencesUtils.setSharedPreferences("token", token, context);
                        intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        // `MainActivity` is started, but this screen is not finished here.
                        startActivity(intent);
                    }else{
                        OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                        loginButton.setEnabled(true);
                    }
                }catch (Exception e){
                    // The dialog was already dismissed at the top of the try, so this handler only
                    // restores the button and shows the network_error toast.
                    loginButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure restores the login button, closes the dialog and shows
                // network_out.
                loginButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }
        }, true);
    }

    /**
     * The layout is set with `setContentView` rather than an annotation. The inherited `context`
     * and `activity` fields are assigned before any listener or callback can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        context = this;
        activity = this;
        phoneInput = findViewById(R.id.et_phone);//手机号
        checkCodeInput = findViewById(R.id.et_check_code);//验证码
        questionLoginText = findViewById(R.id.tv_question_login1);//常见问题
        getCodeButton = findViewById(R.id.tv_get_code);//获取验证码
        passwordLoginText = findViewById(R.id.tv_pass_login);//密码登录
        loginButton = findViewById(R.id.tv_login_1);//登录
        imageCodeInput = findViewById(R.id.image_code);//图形验证码
        agreementCheckBox = findViewById(R.id.radio);//单选按钮
        codeImage = findViewById(R.id.code_img);//验证码图片
        agreementText = findViewById(R.id.agreement);//隐私政策
        //监听点击事件
        questionLoginText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        passwordLoginText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        codeImage.setOnClickListener(this);//刷新验证码
        imageCodeInput.setOnClickListener(this);

        //显示隐私政策文字
        SpannableString serviceSpan = new SpannableString("入驻协议");
        SpannableString privacySpan = new SpannableString("隐私政策");

        // The privacy span opens the web screen on the host's privacy path; unlike the help page,
        // no title extra is passed.
        privacySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                intent.putExtra("web_url", AppUrls.hostUrl.concat("/app/privacy"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Without a call to super, the link color becomes blue and the default link
                // underline is not applied.
                ds.setColor(Color.BLUE);
            }
        }, 0, privacySpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The service span works the same way but opens the host's service path.
        serviceSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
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

        // The agreement text is built in order: prefix, service link, the joining character, then
        // privacy link.
        agreementText.setText("请阅读并勾选");
        agreementText.append(serviceSpan);
        agreementText.append("及");
        agreementText.append(privacySpan);
        // Without `LinkMovementMethod`, the `ClickableSpan`s would be drawn but would not receive
        // taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // This first captcha load uses the same timestamped URL as a manual refresh.
        String url = AppUrls.url_pre.concat("data/verify?" + DateUtils.getTimestampByTime());
        ImageUtils.withUrlInfoImage(context, url, codeImage);
    }
}
