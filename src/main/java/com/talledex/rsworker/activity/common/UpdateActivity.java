/*
 * Shows an update prompt whose text, download URL and mode come from intent extras, then either
 * opens an installed app store on this app's page or downloads the APK itself. The download path
 * reports progress through a progress dialog and one notification, stores the finished file in
 * apkFile and then goes through checkInstallPermission. That method either sends the user to the
 * system screen for installing unknown apps or calls installApk, and onActivityResult returns to
 * it after that screen closes. installApk hands the file to the system installer only when its
 * package name and signature set match the running app. onCreate must create the notification
 * manager and builder before any download, since every download callback uses them.
 */
package com.talledex.rsworker.activity.common;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.RsBaseActivity;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.PhoneUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.views.CustomProgressDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.xutils.common.Callback;

public class UpdateActivity extends RsBaseActivity implements View.OnClickListener {

    private Button forceUpdateButton;
    private Button confirmButton;
    private Button cancelButton;
    private TextView descView;
    private String desc;
    private String url;
    private String renew;
    private File apkFile;
    /**
     * One fixed id, so each notify call replaces the same notification instead of stacking new
     * ones.
     */
    private int notificationId = 256;
    /**
     * Passed to startActivityForResult when asking for the install-unknown-apps right.
     */
    private int requestCode = 66666;
    private Dialog progressDialog;
    /**
     * Every download writes to this one path in the shared Download folder.
     */
    private String apkPath = Environment.getExternalStorageDirectory() + "/Download/hbxworker.apk";

    private void initViews() {
        progressDialog = CustomProgressDialog.getProgressDialog(UpdateActivity.this, "正在下载，请稍后...");
        cancelButton = findViewById(R.id.update_cancel_btn);
        confirmButton = findViewById(R.id.update_confirm_btn);
        forceUpdateButton = findViewById(R.id.forceUpdate_btn);
        descView = findViewById(R.id.update_desc_tv);
        LinearLayout optionalUpdateLayout = findViewById(R.id.update_ll1);
        LinearLayout forceUpdateLayout = findViewById(R.id.update_ll2);
        desc = getIntent().getStringExtra("desc");
        url = getIntent().getStringExtra("url");
        renew = getIntent().getStringExtra("renew");
        if (!StringUtils.isEmpty(desc)) {
            descView.setText(desc);
        }
        // Only "0" gives the optional layout with its cancel button; any other value, null
        // included, shows the forced layout.
        if ("0".equals(renew)) {
            forceUpdateLayout.setVisibility(View.GONE);
            optionalUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            optionalUpdateLayout.setVisibility(View.GONE);
            forceUpdateLayout.setVisibility(View.VISIBLE);
        }
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        forceUpdateButton.setOnClickListener(this);
    }

    private void buildNotification() {
        // Progress starts at 0 of 100; the content intent comes from getDefalutIntent with flags
        // 0.
        notificationBuilder
                .setWhen(System.currentTimeMillis())
                .setContentIntent(getDefalutIntent(0))
                .setContentTitle("下载")
                .setProgress(100, 0, false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
    }

    private void checkInstallPermission() {
        // From API 26 each app needs its own right to install packages; on older versions, or once
        // granted, the method goes straight to installApk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            //请求安装未知应用来源的权限
            Uri packageUri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            startActivityForResult(intent, requestCode);
        } else {
            installApk();
        }
    }

    private void installApk() {
        // 安装包尚未下载完成
        if (apkFile == null) {
            return;
        }
        // On a failed check the dialog is dismissed and a toast shown, and the screen stays open.
        if (!isSignedLikeThisApp(apkFile)) {
            CustomProgressDialog.dismissDialog(progressDialog);
            OtherUtils.showShortToastInAnyThread(UpdateActivity.this, "下载未成功");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag is needed because the intent is started from the application context
        // below, not from this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // Before API 24 a plain file URI is used; from API 24 a content URI from the FileProvider
        // authority is used, with a read grant on the intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(apkFile);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.talledex.rsworker.provider", apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Each activity able to handle the install intent also gets read and write grants on the
        // URI.
        List<ResolveInfo> resInfoList = getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        getApplicationContext().startActivity(intent);
    }

    /**
     * Returns false when the archive can't be parsed, has no signatures or names another package;
     * otherwise compares the two signature arrays as sets, so installed {A,B} against archive
     * {B,A} passes while {A} against {A,B} fails.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Five store apps are checked in a fixed order and the first one installed is opened on this
     * app's details page; the url argument is used only when none is installed.
     */
    protected void downloadOrOpenMarket(String url) {
        if (PhoneUtils.isAvilible(context, "com.tencent.android.qqdownloader")) {
            PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.tencent.android.qqdownloader");
        } else if (PhoneUtils.isAvilible(context, "com.oppo.market")) {
            PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.oppo.market");
        } else if (PhoneUtils.isAvilible(context, "com.bbk.appstore")) {
            PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.bbk.appstore");
        } else if (PhoneUtils.isAvilible(context, "com.xiaomi.market")) {
            PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.xiaomi.market");
        } else if (PhoneUtils.isAvilible(context, "com.huawei.appmarket")) {
            PhoneUtils.launchAppDetail(context, "com.talledex.rsworker", "com.huawei.appmarket");
        } else {
            // Runs before the download starts, so the permission screen can be handled while
            // downloading; if the right is already held, installApk returns at once because
            // apkFile is still null.
            checkInstallPermission();
            HBXHttpClient.download(url, apkPath, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    notificationBuilder.setContentText("下载完成");
                    notificationBuilder.setProgress(100, 100, false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    // apkFile must be set before the second permission check, since installApk
                    // returns early while it is null.
                    apkFile = result;
                    checkInstallPermission();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    OtherUtils.showShortToastInAnyThread(UpdateActivity.this, "下载未成功");
                    // On a failed download the whole update screen closes.
                    finish();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                    // Posts the notification at its initial 0 of 100 progress.
                    progressDialog.show();
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // The maximum becomes the total byte count cast to int; for example, total
                    // 5,000,000 with current 1,250,000 shows the bar a quarter full.
                    notificationBuilder.setProgress((int) total, (int) current, false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            });
        }
    }

    public PendingIntent getDefalutIntent(int flags) {
        // Wraps an empty Intent with request code 1; buildNotification uses it as the
        // notification's content intent.
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks again whatever the result code: if the right is now held installation proceeds,
        // otherwise the settings screen opens again.
        checkInstallPermission();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancel_btn:
                finish();
                break;
            case R.id.update_confirm_btn:
            case R.id.forceUpdate_btn:
                // Both the optional confirm button and the forced update button lead into the same
                // store-or-download path.
                downloadOrOpenMarket(url);
                break;
            default:
                break;
        }
    }

    public NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);
        initViews();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 notifications need a channel, so one is created with high importance and the
        // builder is bound to its id.
        String channelId = "100";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "更新", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        // Must run after the builder is created in either branch above.
        buildNotification();
    }
}
