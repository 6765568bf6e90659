/*
 * Links an Activity and a PermissionInterface: requestPermissions asks only for the missing
 * permissions, and the Activity must pass onRequestPermissionsResult on to
 * requestPermissionsResult so the interface gets success or fail. The request code from the
 * interface ties the two calls together.
 */
package com.talledex.rsworker.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for the permissions a PermissionInterface lists and reports the outcome back to it.
 */
public class PermissionHelper {
    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    /**
     * 请求尚未授予的权限；全部已授予时直接回调成功
     */
    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        // When nothing is missing, success is reported at once and no system dialog appears.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    /**
     * 在 onRequestPermissionsResult 中调用
     *
     * @return 是否为本类发起的请求（已处理）
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are left to the caller by returning false.
        if (requestCode != mPermissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        // 结果为空表示请求被打断，按未授权处理
        boolean granted = grantResults.length > 0;
        // One refusal is enough for failure: results {GRANTED, DENIED} call
        // requestPermissionsFail.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            mPermissionInterface.requestPermissionsFail();
        }
        return true;
    }
}
