/*
 * Stores all pending scores as one string in a private preferences file; reads give an empty
 * string when nothing is stored.
 */
package com.velsavio.nativeJNI;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the scores not yet accepted by the ranking server.
 */
public class ScorePreferUtil {

    private static final String PREFER_FILE = "prefer_file_score";
    private static final String KEY_SCORE = "score";

    public static String getScore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
        return prefs.getString(KEY_SCORE, "");
    }

    public static void saveScore(Context context, String scores) {
        SharedPreferences prefs = context.getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
        // Replaces the whole stored string, so callers must pass every score still pending; commit
        // writes synchronously.
        prefs.edit().putString(KEY_SCORE, scores).commit();
    }
}
