/*
 * Sets up process-wide state at start-up: it stores the application object for static access,
 * installs MultiDex, and configures xUtils, Universal Image Loader, Fresco and the image picker.
 * The framework calls attachBaseContext before onCreate, so MultiDex is in place before any of
 * this setup runs.
 */
package com.talledex.rsworker;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.qmuiteam.qmui.arch.g;

import org.xutils.x;

public class RedShirtApplication extends Application {
    /**
     * Null until onCreate runs; getInstance returns whatever is stored here.
     */
    private static RedShirtApplication instance;
    // 广播接收器对象
    private ActionReceiver actionReceiver;

    /**
     * 对外公开获取当前实例的操作接口。
     */
    public static RedShirtApplication getInstance() {
        return instance;
    }

    /*
       *解决65536的问题
       */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigns the static field through this; each process has one Application object, which is
        // what getInstance then returns.
        this.instance = this;

        //初始化xutils3框架
        x.Ext.init(this);
        //关闭debug信息
        x.Ext.setDebug(false);

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        actionReceiver = new ActionReceiver();
        registerReceiver(actionReceiver, intentFilter);

        //初始UIL所需要的参数
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Any display request without its own options falls back to these: the launcher icon for
        // an empty URI or a failed load, with memory and disk caching on.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .writeDebugLogs()
                .build();

        // ImageLoader must be initialized before any screen asks it to display an image, which is
        // why this happens at application start.
        ImageLoader.getInstance().init(imageLoaderConfig);

        // Starts each process with an empty picker selection.
        AndroidImagePicker.getInstance().clearSelectedImages();

        // 初始化Fresco
        Fresco.initialize(this);

        // QMUI全局初始化
        g.init(this);
    }

    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    }
}
