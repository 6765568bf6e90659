/*
 * Static helpers that wrap xUtils x.http(): download a URL to a file, plain GET, signed POST, and
 * a request with any HttpMethod. Except for download, each one sets a 30-second connect timeout,
 * the URI and a cache max-age of 0, then calls the callback's onStart before sending. Only post
 * adds appId, timestamp and signature. The caller's RequestParams object is changed in place.
 */
package com.talledex.rsworker.utils.http;

import com.talledex.rsworker.config.AppConfig;
import com.talledex.rsworker.utils.DateUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HBXHttpClient {

    /**
     * The private constructor prevents instances; only the static methods are used.
     */
    private HBXHttpClient() {
    }

    /**
     * Unlike the other helpers, download neither calls onStart nor sets the cache age; progress is
     * reported through the ProgressCallback.
     */
    public static void download(final String url, String saveFilePath, final Callback.ProgressCallback callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(saveFilePath);
        params.setConnectTimeout(30 * 1000);
        x.http().get(params, callback);
    }

    public static void get(final String url, final RequestParams requestParams, final HBXHttpCommonCallback callback, boolean autoPost) {
        requestParams.setConnectTimeout(30 * 1000);
        requestParams.setUri(url);
        //先清除缓存 避免本地保存缓存和从服务器取数据
        requestParams.setCacheMaxAge(0);

        // With autoPost, onStart and the GET run through x.task().autoPost on the main thread;
        // otherwise they run directly on the caller's thread.
        if (autoPost) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                    x.http().get(requestParams, callback);
                }
            });
        } else {
            callback.onStart();
            x.http().get(requestParams, callback);
        }
    }

    public static void post(final String url, final RequestParams requestParams, final HBXHttpCommonCallback callback, boolean autoPost) {
        requestParams.setConnectTimeout(30 * 1000);
        requestParams.setUri(url);

        //先清除缓存 避免本地保存缓存和从服务器取数据
        requestParams.setCacheMaxAge(0);

        long timestamp = DateUtils.getTimestampByTime();
        requestParams.addBodyParameter("appId", AppConfig.appId);
        requestParams.addBodyParameter("timestamp", timestamp + "");
        // The signature is the MD5 of appId + timestamp + appSecret, built from the same timestamp
        // that is sent in the body.
        requestParams.addBodyParameter("signature", MD5.md5(AppConfig.appId + timestamp + AppConfig.appSecret));

        if (autoPost) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                    x.http().post(requestParams, callback);
                }
            });
        } else {
            callback.onStart();
            x.http().post(requestParams, callback);
        }
    }

    /**
     * The method is chosen by the caller; no signing fields are added, unlike post.
     */
    public static void request(final String url, final HttpMethod method, final RequestParams requestParams, final HBXHttpCommonCallback callback, boolean autoPost) {
        requestParams.setConnectTimeout(30 * 1000);
        requestParams.setUri(url);
        //先清除缓存 避免本地保存缓存和从服务器取数据
        requestParams.setCacheMaxAge(0);

        if (autoPost) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                    x.http().request(method, requestParams, callback);
                }
            });
        } else {
            callback.onStart();
            x.http().request(method, requestParams, callback);
        }
    }
}
