/*
 * Checks a fixed list of package names against the installed apps and tells the callback as soon
 * as one is found. The check does not write the blacklist flag itself; a caller must call
 * setBlackName to record it in the private preferences file.
 */
package com.velsavio.nativeJNI;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevik.util.PackageUtil;

/**
 * Looks for installed cheat tools and marks the device on the blacklist.
 */
public class ModifiersCheck {

    public static final String PREFER_FILE = "modifiers_check";
    public static final String KEY_BLACK_NAME = "black_name";

    /**
     * Checked in order; the first installed match stops the scan.
     */
    private static final String[] MODIFIERS = { "com.cih.game_cih", "com.huluxia.gametools",
            "cn.mc.sq", "org.sbtools.gamehack", "com.xxAssistant", "cn.maocai.gamekiller" };

    private Context mContext;
    private CheckCallback mCallback;

    public interface CheckCallback {
        public void onChecked();
    }

    public ModifiersCheck(Context context, CheckCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Calls onChecked at most once and does nothing when no listed package is installed, so
     * callers cannot tell a clean result from one still running.
     */
    public void checkModifiers() {
        for (int i = 0; i < MODIFIERS.length; i++) {
            if (PackageUtil.isPackageInstalled(mContext, MODIFIERS[i])) {
                mCallback.onChecked();
                return;
            }
        }
    }

    public void setBlackName() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is on disk when the call returns.
        prefs.edit().putBoolean(KEY_BLACK_NAME, true).commit();
    }
}
