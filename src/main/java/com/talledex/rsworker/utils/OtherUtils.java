/*
 * Small device helpers: posting toasts to the UI thread from any thread, finding or creating the
 * external pictures folder used for camera photos, checking the handset maker, and writing debug
 * logs.
 */
package com.talledex.rsworker.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class OtherUtils {

    /**
     * 在任意线程弹出短提示，Toast 总在 UI 线程显示
     */
    public static void showShortToastInAnyThread(final Activity activity, final String msg) {
        // runOnUiThread runs at once when already on the UI thread and otherwise queues the work,
        // so this can be called from worker threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShortToastInAnyThread(final Activity activity, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // resId is a string resource id; Toast.makeText resolves it to text.
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 拍照图片的存放目录（外部存储的 Pictures），未挂载内存卡时返回 null
     */
    public static File getImageFileLocation() {
        // Returns null unless external storage is mounted read-write, so callers must handle a
        // null folder.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 是否 vivo 或 OPPO 手机（这两种机型用系统相册单选）
     */
    public static boolean getVivoAndOppo() {
        String manufacturer = Build.MANUFACTURER;
        // Case-insensitive match against two manufacturer names; any other maker, or a null one,
        // gives false.
        return "vivo".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(manufacturer);
    }

    public static void logTestInfo(String tag, String msg) {
        Log.d(tag, msg);
    }
}
