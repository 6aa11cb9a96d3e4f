package com.dorrevik.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package util
 */
public final class PackageUtil {
    /**
     * Check if packageName's application is installed.
     */
    public static boolean isPackageInstalled(Context context,
            final String packageName) {
        if (!"".equals(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (final PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

}
