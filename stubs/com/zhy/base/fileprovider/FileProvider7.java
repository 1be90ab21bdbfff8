// Stand-in for FileProvider7, the FileProvider helper of okhttputils' author (no jar is served): gives
// file:// Uris (Uri.fromFile), so no FileProvider is declared; the app clears the StrictMode VM policy,
// which allows them.
package com.zhy.base.fileprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileProvider7 {
    /** The Uri to hand to another app for this file. */
    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    /** Puts the file's Uri and type into the intent and grants read (and write, if asked) access. */
    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        intent.setDataAndType(getUriForFile(context, file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writeAble) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
