/*
 * Stand-in for the native game engine (not rebuilt here): what the app's native calls handed
 * to it, in order, as "method:argument".
 */
package com.velsavio.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EngineCalls {

    private static final List<String> CALLS = new ArrayList<String>();

    static synchronized void record(String method, String argument) {
        Log.i("Engine", method + "(" + argument + ")");
        CALLS.add(method + ":" + argument);
    }

    public static synchronized List<String> all() {
        return new ArrayList<String>(CALLS);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}
