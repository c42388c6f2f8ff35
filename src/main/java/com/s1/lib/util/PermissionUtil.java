/*
 * Checks every entry of PERMISSIONS on the activity. If all are granted, the callback's success
 * method runs at once. Otherwise a dialog that cannot be cancelled offers one button, which tells
 * the callback and then opens this app's details page in the system settings. No runtime
 * permission request is made here.
 */
package com.s1.lib.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.ixlavik.single.pack.OnPermissionCallBack;

/**
 * The permissions the SDK needs before it starts. When they are granted the callback hears at
 * once; otherwise a dialog sends the player to the app's settings page, and the callback is told
 * so that the SDK starts again when the game resumes.
 */
public final class PermissionUtil {

    static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionUtil() {
    }

    public static void requestPermissions(final Activity activity, final OnPermissionCallBack callBack) {
        boolean granted = true;
        for (String permission : PERMISSIONS) {
            // The &= keeps checking every permission and leaves granted true only if each one is
            // granted.
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callBack.onPermissionSucc();
            return;
        }
        // The dialog cannot be cancelled and has no negative button, so the settings button is the
        // only way out.
        new AlertDialog.Builder(activity)
                .setTitle("需要权限")
                .setMessage("请在设置中允许电话和存储权限后返回游戏")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback hears onGoSettings before the settings activity starts.
                        callBack.onGoSettings();
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }
}
