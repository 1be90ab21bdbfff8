package com.veltebex.topkeeper.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Returns true when the permission has not been granted.
     */
    public static boolean isPermissionDenied(Context context, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the permissions still not granted, because isPermissionDenied is true for those. A
     * null context, or a null or empty array, gives an empty array.
     */
    public static String[] filterGrantedPermissions(Context context,
                                                    String[] permissions) {
        String[] filteredPermissions;

        if (context == null || null == permissions || permissions.length == 0) {
            filteredPermissions = new String[0];
        } else {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < permissions.length; ++i) {
                if (PermissionUtils.isPermissionDenied(context, permissions[i])) {
                    list.add(permissions[i]);
                }
            }
            filteredPermissions = list.toArray(new String[list.size()]);
        }

        return filteredPermissions;
    }
}
