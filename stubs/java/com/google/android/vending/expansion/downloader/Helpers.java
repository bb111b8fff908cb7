/*
 * Stand-in for the expansion-file downloader library (com.google.android.vending.expansion.downloader,
 * not served anywhere): own small replacement with only the members this project calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/** Names, places and checks of expansion files. */
public class Helpers {

    /** "main" or "patch", the version and the package: e.g. main.5.com.example.obb. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The full path of fileName in the app's obb folder on external storage. */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                + "obb" + File.separator + c.getPackageName() + File.separator + fileName;
    }

    /** True when the file is there with fileSize bytes; a file of another size is deleted on request. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }

    /** e.g. "1.50MB / 4.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2fMB / %.2fMB",
                overallProgress / 1048576f, overallTotal / 1048576f);
    }
}
