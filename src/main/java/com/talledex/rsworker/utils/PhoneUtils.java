/*
 * Helpers around other apps and the call log: checking whether a package is installed, opening an
 * app's page in a chosen app store, and checking for outgoing calls to a number.
 */
package com.talledex.rsworker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

public class PhoneUtils {

    /**
     * 手机上是否安装了该包名的应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Any installed package resolves; NameNotFoundException is the only signal that it is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 在指定的应用市场打开应用详情页
     *
     * @param appPkg    应用包名
     * @param marketPkg 应用市场包名
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        intent.setPackage(marketPkg);
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException if the store package is missing or cannot handle the
        // market link; isAvilible can check the store first.
        context.startActivity(intent);
    }

    /**
     * 通话记录里是否有拨给该号码的电话（需 READ_CALL_LOG 权限）
     */
    public static boolean getCallLogState(Context context, String phone) {
        // The number must match the stored text exactly, so the same number written another way,
        // such as with a country prefix, is not found.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID},
                CallLog.Calls.NUMBER + " = ? AND " + CallLog.Calls.TYPE + " = ?",
                new String[]{phone, String.valueOf(CallLog.Calls.OUTGOING_TYPE)},
                null);
        // query returns null when the provider cannot be reached, which is reported as no call.
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            // Closed in finally so the cursor is released even if getCount throws.
            cursor.close();
        }
    }
}
