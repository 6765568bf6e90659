/*
 * Static runtime-permission helpers that skip the check below Android 6.0, where permissions are
 * granted at install time, and otherwise query or request them through the platform.
 */
package com.talledex.rsworker.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * 判断权限集合
     */
    public static String[] getDeniedPermissions(Context context,String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断是否为6.0以上版本
            List<String> needRequestPermissionList = new ArrayList<>();//创建添加没有获得授权的权限的集合
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissionList.add(permission);//把没有获得授权的权限放到集合中
                }
            }
                if (needRequestPermissionList.size() > 0) {
                    return needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                }

        }
        return null;
    }
    /**
     * The result arrives in the activity's onRequestPermissionsResult with this requestCode; below
     * 6.0 no request is made.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions,requestCode);
        }
    }
    public static boolean hasPermission(Context context,String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;// 小于6.0系统无需动态获取权限
        }else {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)  {// 有权限
                return true;
            }
            return false;
        }
    }
}
