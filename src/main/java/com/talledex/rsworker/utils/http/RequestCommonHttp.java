/*
 * Sends a signed POST with token, flag and an optional number to the given URL, showing the
 * caller's dialog until the request ends; the response body is not read. HBXHttpClient.post adds
 * the signing fields, and the anonymous callback only shows and dismisses the dialog.
 */
package com.talledex.rsworker.utils.http;

import android.app.Activity;
import android.app.Dialog;

import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class RequestCommonHttp {

    public static void requestShareData(Activity activity, String url, String token, String
            flag, final Dialog dialog, String number, String
                                                name) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("flag", flag);
        // number is sent only when StringUtils.isEmpty reports it as non-empty.
        if (!StringUtils.isEmpty(number)) {
            requestParams.addBodyParameter("number", number);
        }
        HBXHttpCommonCallback callback = new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished follows success, error and cancellation, so the dialog is closed in
                // every case.
                CustomProgressDialog.dismissDialog(dialog);
            }

            @Override
            public void onStart() {
                super.onStart();
                // dialog must not be null, because show is called on it directly.
                dialog.show();
            }

            @Override
            public void onSuccess(String object) {
                super.onSuccess(object);
            }
        };
        // autoPost is true, so onStart, and with it dialog.show, runs through x.task().autoPost on
        // the main thread even when this is called from another thread.
        HBXHttpClient.post(url, requestParams, callback, true);
    }
}
