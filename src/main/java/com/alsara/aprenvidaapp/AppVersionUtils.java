package com.alsara.aprenvidaapp;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtils {

    /**
     * The versionName of the installed app, or an empty string if the package cannot be found.
     */
    public static String getCurrentVersion(Context context) {
        try {
            // Flags 0 asks for no extra package details; only versionName is read from the result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
