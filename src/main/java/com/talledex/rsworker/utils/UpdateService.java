/*
 * A bound service that asks the server whether a newer worker build exists and, when the reply
 * says so, opens UpdateActivity with the download link, description and renew value. onCreate
 * reads the installed versionCode first; a client then binds, receives MyBinder from onBind and
 * calls callCheckUpdate, which runs checkUpdate. Every outcome is also written to the shared
 * static AppUrls.checkFlag, which is true after a reply parses and false after a network or parse
 * failure.
 */
package com.talledex.rsworker.utils;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.activity.common.UpdateActivity;
import com.talledex.rsworker.model.common.Chack;
import com.talledex.rsworker.model.common.UpdateVO;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 升级信息简单封装
 *
 */
public class UpdateService extends Service {

    /**
     * Stays 0 if the package lookup in onCreate fails, in which case the server is sent "0" as the
     * current version.
     */
    private int currVersionCode;
    private PackageManager pm;

    /**
     * Holds the last parsed reply and is overwritten on each successful response.
     */
    private Chack chack;

    @Override
    public IBinder onBind(Intent intent) {

        return new MyBinder();
    }

    // 执行检查更新动作
    public void checkUpdate() {

        // The token is read from shared preferences under the key "token" and sent as it is.
        String token = SharedPreferencesUtils.getSharedPreferences("token", this.getApplicationContext());

        RequestParams params = new RequestParams();
        params.addBodyParameter("appType", "1");
        params.addBodyParameter("versionWorkerCode", currVersionCode + "");
        params.addBodyParameter("token", token);

        HBXHttpCommonCallback<String> callback = new HBXHttpCommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Any exception thrown while parsing or building the intent, for example a
                    // null appUpdateVO, ends in the catch block below and marks the check as
                    // failed.
                    chack = JSON.parseObject(result, Chack.class);
                    String flag = chack.getMsg();
                    // Set to true as soon as the reply is parsed and read, whatever msg holds, so
                    // it records that the check completed and not that an update exists.
                    AppUrls.checkFlag = true;
                    // Only a msg of "200" opens the update screen; the literal is on the left, so
                    // a null msg just skips it.
                    if ("200".equals(flag)) {
                        UpdateVO updateVO = chack.getAppUpdateVO();
                        String url = updateVO.getUrl();
                        String desc = updateVO.getDescription();
                        String renew = updateVO.getRenew();

                        Intent intent = new Intent(UpdateService.this, UpdateActivity.class);
                        // NEW_TASK is needed because the activity is started from a Service
                        // context rather than from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("desc", desc);
                        intent.putExtra("url", url);
                        intent.putExtra("renew", renew);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    OtherUtils.logTestInfo("UpdateService", "网络异常，检查更新未成功");
                    AppUrls.checkFlag = false;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                OtherUtils.logTestInfo("UpdateService", "网络异常，检查更新未成功");
                AppUrls.checkFlag = false;

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        };
        // With autoPost false, onStart and the request run directly on the caller's thread;
        // HBXHttpClient.post adds the appId, timestamp and signature fields.
        HBXHttpClient.post(AppUrls.API_EDITION_UPDATE, params, callback, false);
    }

    @Override
    public void onCreate() {
        pm = this.getPackageManager();
        try {
            // onCreate runs before onBind, so the version is known before any bound client can
            // trigger checkUpdate.
            currVersionCode = pm.getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 供绑定方调用的Binder,用于触发检查更新
    public class MyBinder extends Binder {

        /**
         * Runs checkUpdate on the caller's thread.
         */
        public void callCheckUpdate() {

            checkUpdate();
        }

    }

}
