/*
 * Stand-in for the publisher SDK's share helper (outside code that can't be had here):
 * a plain share Intent to WeChat or Weibo when that app is installed.
 */
package com.easymobi.shareutil;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrevik.util.PackageUtil;

public class ShareLayout {

    private static final String TAG = "ShareLayout";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static boolean shareToWeixin(Context context) {
        return share(context, "com.tencent.mm");
    }

    public static boolean shareToWeibo(Context context) {
        return share(context, "com.sina.weibo");
    }

    private static boolean share(Context context, String packageName) {
        if (!PackageUtil.isPackageInstalled(context, packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
