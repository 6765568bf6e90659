package com.talledex.rsworker;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.facebook.drawee.a.a.b_2;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.qmuiteam.qmui.arch.g;

import org.xutils.x;

public class RedShirtApplication extends Application {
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
        androidx.j.a_2.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line runs, so nothing may call it before the
        // application's onCreate.
        this.instance = this;

        //初始化xutils3框架
        x.Ext.init(this);
        //关闭debug信息
        x.Ext.setDebug(false);

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // The filter has no actions added, so this receiver is registered without any action to
        // match.
        actionReceiver = new ActionReceiver();
        registerReceiver(actionReceiver, intentFilter);

        //初始UIL所需要的参数
        c_2 options = new c_2.a_2()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Image loading uses the application context, and every display falls back to the options
        // built above.
        e_2 uil_config = new e_2.a_2(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .writeDebugLogs()
                .build();

        d_2.getInstance().init(uil_config);

        // Selected images are cleared each time the process starts, so no selection survives a
        // restart.
        AndroidImagePicker.getInstance().clearSelectedImages();

        // 初始化Fresco
        b_2.initialize(this);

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
