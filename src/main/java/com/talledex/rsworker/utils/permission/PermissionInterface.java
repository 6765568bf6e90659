/*
 * Callback contract for a screen that supplies a request code and a permission list, then receives
 * success or failure.
 */
package com.talledex.rsworker.utils.permission;

public interface PermissionInterface {
    //请求权限的请求码
    int getPermissionsRequestCode();
    //用户需要请求的权限集合
    String[] getPermissions();
    //请求权限结果
    void requestPermissionsSuccess();
    void requestPermissionsFail();


}
