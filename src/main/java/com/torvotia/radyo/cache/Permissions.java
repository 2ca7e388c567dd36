/*
 * Wraps the support-library permission check and request for a BaseActivity, with shortcuts for
 * writing to external storage. A request is shown only when the permission is not yet granted, and
 * the answer arrives later in the activity's permission-result callback.
 */
package com.torvotia.radyo.cache;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.torvotia.radyo.activities.base.BaseActivity;

public class Permissions {

    private static void requestPermission(BaseActivity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is used for every permission, so results cannot be told apart by
            // their code.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }

    public static void requestStoragePermission(BaseActivity activity) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkPermission(BaseActivity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(BaseActivity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
