/*
 * Activity that hosts the native engine: loading the class loads the game library, and onCreate
 * sets up an OpenGL ES 2 view with the engine renderer. It keeps itself and the view in static
 * fields, so static helpers such as runOnGlThread and getChannel work only after onCreate has run.
 * It also offers device and app lookups, whole-file Base64 conversion, and JSON dump and restore
 * of a preferences file.
 */
package com.velsavio.nativeJNI;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.velsavio.engine.EngineRenderer;
import com.velsavio.framework.VelsavioAndroidActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity as the native engine sees it: the GL view it draws into, the entry points
 * it implements, and the device, app and save-file facts it asks for.
 */
public class cocojava extends VelsavioAndroidActivity {

    protected static Context mContext;
    protected static GLSurfaceView mGLView;

    static {
        // Runs once, when the class loads, so the native methods below are bound before any of
        // them can be called.
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so the newest instance replaces any earlier one, and getChannel reads meta-data
        // through it.
        mContext = this;
        mGLView = new GLSurfaceView(this);
        // The client version must be set before setRenderer, which starts the GL thread.
        mGLView.setEGLContextClientVersion(2);
        mGLView.setRenderer(new EngineRenderer());
        setContentView(mGLView);
    }

    public static void runOnGlThread(Runnable r) {
        // queueEvent runs r later on the renderer thread, not on the caller's thread; it needs
        // mGLView, which onCreate sets.
        mGLView.queueEvent(r);
    }

    public static native void handleDuihuan(String num);
    public static native void handleServiceDiamond(String info);
    public static native void handleGetCloudInfo(String info);
    public static native void setHMD(String state);
    public native void inAppResponce(int result, String productId);

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads a string from the application's manifest meta-data, returning "" when the package
     * lookup fails.
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "APPKEY");
    }

    public static String getChannel() {
        return getMetaData(mContext, "CHANNEL");
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks; NO_WRAP gives one line with no line
     * breaks. Open and read errors go to the caller, and the stream is closed in finally.
     */
    public static String encodeBase64File(String path) throws Exception {
        FileInputStream in = new FileInputStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static void decoderBase64File(String base64Code, String savePath) throws Exception {
        // Opening creates or truncates the file first, so if decoding then throws on bad Base64
        // text, the file is left empty.
        FileOutputStream out = new FileOutputStream(savePath);
        try {
            out.write(Base64.decode(base64Code, Base64.DEFAULT));
        } finally {
            out.close();
        }
    }

    /**
     * All entries of a preferences file as one JSON text: each key with [type, value].
     */
    public static String getSharedPreferencesString(Context context, String name) {
        // Example: an int 5 under "coins" becomes "coins":["Integer",5]; a string set is first
        // turned into a JSONArray, so its tag reads "JSONArray".
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Set) {
                    value = new JSONArray((Set<?>) value);
                }
                json.put(entry.getKey(), new JSONArray().put(value.getClass().getSimpleName()).put(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Replaces the entries of a preferences file with those of a getSharedPreferencesString text.
     */
    public static void ChangeSharedPreferencesString(Context context, String name, String text) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        // Clearing first means keys missing from text are removed, not kept.
        editor.clear();
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray entry = json.getJSONArray(key);
                String type = entry.getString(0);
                // Tags must match the names written by getSharedPreferencesString: Boolean,
                // Integer, Long, Float or String.
                if (type.equals("Boolean")) {
                    editor.putBoolean(key, entry.getBoolean(1));
                } else if (type.equals("Integer")) {
                    editor.putInt(key, entry.getInt(1));
                } else if (type.equals("Long")) {
                    editor.putLong(key, entry.getLong(1));
                } else if (type.equals("Float")) {
                    // JSON holds no float type, so the number is read as a double and narrowed.
                    editor.putFloat(key, (float) entry.getDouble(1));
                } else if (type.equals("String")) {
                    editor.putString(key, entry.getString(1));
                } else {
                    JSONArray items = entry.getJSONArray(1);
                    Set<String> set = new HashSet<String>();
                    for (int i = 0; i < items.length(); i++) {
                        set.add(items.getString(i));
                    }
                    editor.putStringSet(key, set);
                }
            }
        } catch (JSONException e) {
            // A malformed text stops the loop, but commit still runs, so the clear and any entries
            // read before the error are written.
            e.printStackTrace();
        }
        // commit writes synchronously, so the file is replaced when this returns.
        editor.commit();
    }
}
