/*
 * Reports whether external storage is mounted with read and write access; a read-only mount counts
 * as not mounted.
 */
package com.veltebex.topkeeper.util;

import android.os.Environment;

public class StorageUtil {

    /**
     * 检查是否存在SDcard
     */

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
