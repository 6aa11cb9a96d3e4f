package com.dorrevik.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 这个类负责屏幕适配。
 */
public final class ScreenUtil {

    public static int screenWidth = -1;

    public static int screenHeight = -1;

    private static float widthScale = -1;

    private static float heightScale = -1;

    private static float density = -1;

    private static float getWidthScale(final Context context) {
        if (widthScale > 0) {
            return widthScale;
        }
        initMetrics(context);
        return widthScale;
    }

    private static float getHeightScale(final Context context) {
        if (heightScale > 0) {
            return heightScale;
        }
        initMetrics(context);
        return heightScale;
    }

    public static void initMetrics(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        if (screenWidth > screenHeight) {
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }
        density = metrics.density;
        widthScale = screenWidth / 480f;
        heightScale = screenHeight / 800f;
    }

    private static int dpToPx(final int dp) {
        return (int) (dp * density + 0.5f);
    }

    private static int pxToDp(final int px) {
        return (int) (px / density + 0.5f);
    }

    public static int scaleWidth(final Context context, final int width) {
        return (int) (width * getWidthScale(context));
    }

    private static int scaleWidthRaw(final Context context, final int width) {
        return (int) (width * getWidthScale(context));
    }

    public static int getScreenWidth(final Context context) {
        if (screenWidth > 0) {
            return screenWidth;
        }
        initMetrics(context);
        return screenWidth;
    }

    public static int getScreenHeight(final Context context) {
        if (screenHeight > 0) {
            return screenHeight;
        }
        initMetrics(context);
        return screenHeight;
    }

    private static int getOrientation(final Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Configuration.ORIENTATION_PORTRAIT;
        } else {
            return Configuration.ORIENTATION_UNDEFINED;
        }
    }

    private static boolean isPortrait(final Context context) {
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    private static int scaleWidthDensity(final Context context,
            final int width) {
        return (int) (width * getWidthScale(context) / density);
    }
}
