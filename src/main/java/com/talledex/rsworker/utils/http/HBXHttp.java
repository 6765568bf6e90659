/*
 * Sends a signed POST to the address in a UrlModel. It works like HBXHttpClient.post but also adds
 * app version, channel and the model's apiVersion, and it calls the callback's onStart itself
 * before sending.
 */
package com.talledex.rsworker.utils.http;

import com.talledex.rsworker.config.AppConfig;
import com.talledex.rsworker.model.UrlModel;
import com.talledex.rsworker.utils.DateUtils;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HBXHttp {

    public static void post(final UrlModel urlModel, final RequestParams requestParams, final HBXHttpCommonCallback callback, boolean autoPost) {
        requestParams.setConnectTimeout(30 * 1000);
        requestParams.setUri(urlModel.getName());

        //先清除缓存 避免本地保存缓存和从服务器取数据
        requestParams.setCacheMaxAge(0);

        long timestamp = DateUtils.getTimestampByTime();
        requestParams.addBodyParameter("appId", AppConfig.appId);
        requestParams.addBodyParameter("timestamp", timestamp + "");
        // The signature is the MD5 of appId, timestamp and appSecret joined in that order, and the
        // same timestamp value is both hashed and sent, so the two always match.
        requestParams.addBodyParameter("signature", MD5.md5(AppConfig.appId + timestamp + AppConfig.appSecret));
        requestParams.addBodyParameter("version", AppConfig.appVersion);
        requestParams.addBodyParameter("channel", AppConfig.channel);
        requestParams.addBodyParameter("apiVersion", urlModel.getApiVersion());

        // With autoPost, onStart and the request are handed to x.task().autoPost and run on the
        // main thread rather than on the caller's thread.
        if (autoPost) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                    x.http().post(requestParams, callback);
                }
            });
        } else {
            // Otherwise onStart runs synchronously on the calling thread before the request is
            // queued.
            callback.onStart();
            x.http().post(requestParams, callback);
        }
    }
}
