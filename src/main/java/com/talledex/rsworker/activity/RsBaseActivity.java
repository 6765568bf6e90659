/*
 * Sets up the state all screens share: onCreate fills the fields and then injects views, onResume
 * reloads the token, and isNetworkConnected reads the current connection.
 */
package com.talledex.rsworker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.talledex.rsworker.utils.SharedPreferencesUtils;
import com.talledex.rsworker.views.CustomProgressDialog;

import org.xutils.x;

/**
 * Base of every screen. onCreate fills the shared members and runs the xUtils injection
 * (@ContentView, @ViewInject, @Event), so subclasses may use them right after super.onCreate.
 */
public class RsBaseActivity extends Activity {
    // 当前页面
    protected Activity context;
    /**
     * Same object as context; both fields are set to this in onCreate.
     */
    protected Activity activity;
    // 登录后保存的token，未登录时为空字符串
    protected String token;
    // 页面跳转用
    protected Intent intent;
    // 加载中提示框，请求开始时 show()
    protected Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity requires this super call; the shared fields are set only after it returns.
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        token = SharedPreferencesUtils.getSharedPreferences("token", this);
        // Built once per screen and not shown here.
        progressDialog = CustomProgressDialog.getProgressDialog(this, "加载中...");
        x.view().inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新登录后返回的页面使用新的token
        token = SharedPreferencesUtils.getSharedPreferences("token", this);
    }

    /**
     * 是否有可用的网络连接
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the null check
        // turns into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
