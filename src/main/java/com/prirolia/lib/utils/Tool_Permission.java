/*
 * Runtime permission helpers. They filter the requested permissions down to those not yet granted
 * and ask for the rest in one request. The callback form runs the listener immediately when
 * nothing is missing. Below Android M every permission counts as granted.
 */
package com.prirolia.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了申请高等级权限及敏感权限的工具类
 */

public class Tool_Permission {

    /**
     * 没有回调的方法
     * @param context 页面打开的上下文
     * @param permissions 权限数组
     */
    public void checkPermission(Context context, String permissions[]) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> PermissionList = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    PermissionList.add(permissions[i]);
                }
            }

            if (PermissionList.size() > 0) {
                String newPermissions[] = PermissionList.toArray(new String[PermissionList.size()]);
                // The context is cast to Activity, so any other Context type throws
                // ClassCastException. The request code is always 0.
                ActivityCompat.requestPermissions((Activity) context, newPermissions, 0);
            }
        }
    }

    public interface CallBackListener{
        void CallBack();
    }

    public CallBackListener callBackListener;
    /**
     * 有回调的方法
     * 权限都已授予时直接回调，否则发起权限申请
     */
    public void checkPermission(Context context, String permissions[], CallBackListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> PermissionList = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    PermissionList.add(permissions[i]);
                }
            }

            if (PermissionList.size() > 0) {
                String newPermissions[] = PermissionList.toArray(new String[PermissionList.size()]);
                // The listener is not called on this path. The outcome of the request arrives
                // through the Activity's permission-result callback with request code 0.
                ActivityCompat.requestPermissions((Activity) context, newPermissions, 0);
            } else {
                listener.CallBack();
            }
        } else {
            listener.CallBack();
        }
    }

    /**
     * 仅判断是否有该权限
     */
    public Boolean isHasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void jumpAppInformation(Context context)
    {
        // The package URI points at this app's own system settings page, where its permissions can
        // be changed by hand.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
