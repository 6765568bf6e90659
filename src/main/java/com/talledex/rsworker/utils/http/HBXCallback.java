/*
 * A base callback for string responses that shows a "加载中..." progress dialog while a request runs
 * and dismisses it in every terminal callback. On success it parses the body into ResponseData and
 * acts on two codes before handing the data to the subclass's onHbxSuccess. Code "-1" opens
 * PasswordLoginActivity. Code "3" opens this app's page in the first installed store app, or shows
 * a message dialog when none is installed.
 */
package com.talledex.rsworker.utils.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.PhoneUtils;
import com.talledex.rsworker.views.CustomProgressDialog;

import org.xutils.common.Callback;

public abstract class HBXCallback extends HBXHttpCommonCallback<String> {

    Context context;
    Dialog dialog;

    public HBXCallback(Context context) {
        this.context = context;
        // The dialog is created when the callback is constructed; onStart only shows it if it is
        // not null.
        this.dialog = CustomProgressDialog.getProgressDialog(context, "加载中...");
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        CustomProgressDialog.dismissDialog(this.dialog);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        CustomProgressDialog.dismissDialog(this.dialog);
        // context must be an Activity here, or the cast throws ClassCastException.
        OtherUtils.showShortToastInAnyThread((Activity) context, R.string.network_out);
    }

    @Override
    public void onFinished() {
        CustomProgressDialog.dismissDialog(this.dialog);
    }

    @Override
    public void onStart() {
        if (this.dialog != null)
            this.dialog.show();

    }

    public abstract void onHbxSuccess(ResponseData data);

    @Override
    public void onSuccess(String result) {
        // The dialog is dismissed first, so the login or store screen does not open under the
        // spinner.
        CustomProgressDialog.dismissDialog(this.dialog);
        ResponseData data = JSONObject.parseObject(result, ResponseData.class);
        // The code is compared against literals, so a null code matches neither branch and only
        // reaches onHbxSuccess.
        if ("-1".equals(data.getCode())) {
            Intent intent = new Intent();
            // Passes "form" = "login" to the login screen.
            intent.putExtra("form", "login");
            intent.setClass(context, PasswordLoginActivity.class);
            context.startActivity(intent);
        } else if ("3".equals(data.getCode())) {
            // Store apps are tried in a fixed order, and the first one installed opens the detail
            // page for the package com.talledex.rsworker.
            if (PhoneUtils.isAvilible(context, "com.tencent.android.qqdownloader"))
                PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.tencent.android.qqdownloader");
            else if (PhoneUtils.isAvilible(context, "com.oppo.market"))
                PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.oppo.market");
            else if (PhoneUtils.isAvilible(context, "com.bbk.appstore"))
                PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.bbk.appstore");
            else if (PhoneUtils.isAvilible(context, "com.xiaomi.market"))
                PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.xiaomi.market");
            else if (PhoneUtils.isAvilible(context, "com.huawei.appmarket"))
                PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.huawei.appmarket");
            else {
                CustomProgressDialog.showMessageDialog((Activity) context, "App版本已更新，请下载最新版本App", false);
            }
        }
        // Called for every code, including "-1" and "3", so subclasses also receive those
        // responses.
        onHbxSuccess(data);
    }
}
