/*
 * Hosts a WebView that loads a page named in intent extras, or the stored "web_url" preference
 * (with defaultUrl as its fallback) when none is given, under a title bar with a back button.
 * onCreate reads url and title before initViews and initWebView, since both rely on them. The
 * title reported by the page replaces the title bar text, and both back actions step through
 * WebView history before leaving the screen. On destroy the WebView is torn down and its database
 * files and webcache folders are deleted.
 */
package com.talledex.rsworker.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity2;
import com.talledex.rsworker.utils.SharedPreferencesUtils;
import com.talledex.rsworker.utils.StringUtils;

import java.io.File;

public class WebBaseActivity extends BaseActivity2 implements View.OnClickListener {

    private WebView webView;
    private String url;
    private String title;
    private String rightButtonText = "";
    private ImageView backButton;
    private TextView rightButton;
    private TextView titleView;

    private void initViews() {
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back_left);
        rightButton = findViewById(R.id.right_btn);
        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }
        if (StringUtils.isNotEmpty(rightButtonText)) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
            rightButton.setText(rightButtonText);
        }
        backButton.setOnClickListener(this);
        webView = findViewById(R.id.web_base);
        // WebView timers are shared by the whole process and are paused in onDestroy, so they are
        // resumed here for this page.
        webView.resumeTimers();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings mWebSettings = webView.getSettings();
        // Wide viewport with overview mode scales pages to fit the screen width.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // 默认不启用Javascript权限，以下是启用Javascript权限
        mWebSettings.setJavaScriptEnabled(true);
        // 设置是否允许WebView使用File协议
        mWebSettings.setAllowFileAccess(true);
        // 设置缓存方式,根据网页是否需要缓存进行设置
        // 设置缓存方式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        // 打开允许定位权限
        mWebSettings.setGeolocationEnabled(true);
        // 设置是否支持Dom Storage 这是设置是否打开HTML5 webStroage
        mWebSettings.setDomStorageEnabled(true);
        // 设置是否支持Database Storage API的支持 这是设置是否打开文本数据库存储(关于数据库)
        mWebSettings.setDatabaseEnabled(true);
        // The database uses cacheDir/webcache, which clearWebViewCache removes in onDestroy.
        String dir = getApplicationContext().getCacheDir().getAbsolutePath()
                + "/webcache";
        // Keeps the web database under cacheDir/webcache so it is removed with the other cache on
        // destroy.
        mWebSettings.setDatabasePath(dir);
        webView.loadUrl(url);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }
        });
        // SSL 出错时页面被取消，且不允许混合内容
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    WebSettings webSettings = webView.getSettings();
                    // Runs after the base handler, so only requests made later are affected by the
                    // mixed-content setting.
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
            }
        });
        WebChromeClient chromeClient = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Overwrites any title passed in the intent once the page reports its own.
                titleView.setText(title);
            }

        };
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Deletes two WebView database files, then the webcache folders under both the cache and files
     * directories; a database failure is only logged and folder removal still runs.
     */
    public void clearWebViewCache() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");

        } catch (Exception e) {
            e.printStackTrace();
        }
        String dir = getFilesDir().getAbsolutePath() + "/webcache";
        File file = new File(dir);
        String dir2 = getCacheDir().getAbsolutePath() + "/webcache";
        File file2 = new File(dir2);
        if (file2.exists()) {
            deleteFile(file2);
        }
        if (file.exists())
            deleteFile(file);
    }

    /**
     * Recurses into directories so children are removed first, because a directory is deleted only
     * when it is empty; the final delete then removes the file or the now empty folder.
     */
    public void deleteFile(File f) {
        if (f.exists()) { // 判断文件是否存在
            if (f.isFile()) { // 判断是否是文件
                f.delete(); // 删除文件
            } else if (f.isDirectory()) { // 否则如果它是一个目录
                File[] files = f.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            f.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key walks back through page history and only leaves the screen when
        // there is none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_left:
                // The title bar back button follows the same rule, but finishes the activity
                // directly.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_base_layout);
        Intent mIntent = getIntent();
        // A bundle holding extras supplies url and title; in either branch an empty url falls back
        // to the stored preference.
        if (mIntent != null) {
            Bundle mBundle = mIntent.getExtras();
            if (mBundle != null) {
                url = mBundle.getString("web_url");
                title = mBundle.getString("title");

            } else {
                url = mIntent.getStringExtra("web_url");
                title = mIntent.getStringExtra("title");
            }
            if (StringUtils.isEmpty(url)) {
                url = SharedPreferencesUtils.getSharedPreferences("web_url", defaultUrl);
            }
        } else {
            url = SharedPreferencesUtils.getSharedPreferences("web_url", defaultUrl);
        }
        initViews();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Timers are paused before destroy because they are shared by every WebView in the
            // process.
            webView.pauseTimers();
            webView.destroy();
        }
        // Runs after the WebView is destroyed so its files are no longer in use while they are
        // deleted.
        clearWebViewCache();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Forwards pause and resume to the WebView so page scripts and media stop while the screen
        // is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

}
