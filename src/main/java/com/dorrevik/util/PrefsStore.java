package com.dorrevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Preferences store utils
 */
public final class PrefsStore {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static String prefsName = "DCN";

    private PrefsStore() {
        throw new AssertionError();
    }

    private static void clearAll(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.clear().commit();

    }

    public static boolean putString(Context context, String key, String value) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    private static String readString(Context context, String key) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static boolean putInt(Context context, String key, int value) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    private static int readInt(Context context, String key) {
        return getInt(context, key);
    }

    public static int getInt(Context context, String key) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(key, -1);
    }

    private static boolean putLong(Context context, String key, long value) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    private static long readLong(Context context, String key) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong(key, -1);
    }

    private static long readLongValue(Context context, String key) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong(key, -1);
    }

    private static boolean putFloat(Context context, String key, float value) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    private static float readFloat(Context context, String key) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getFloat(key, -1);
    }

    private static float readFloatValue(Context context, String key) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getFloat(key, -1);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBooleanOrFalse(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key,
            boolean defValue) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    /**
     * put obj
     * 
     * @param object
     *            must be implements Serializable
     */
    public static void putObject(Context context, String key, Object object) {
        String productBase64 = "";
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            // object to byte[]
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            byte[] productBytes = bos.toByteArray();

            // byte[] to string
            productBase64 = Base64.encodeToString(productBytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // put
        editor = prefs.edit();
        editor.putString(key, productBase64);

        editor.commit();
    }

    /**
     * get obj
     * 
     * @return Object , null or not null
     */
    public static Object getObject(Context context, String key) {
        Object product = null;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {

            // get string
            String productBase64 = prefs.getString(key, "");

            // string to byte[]
            byte[] base64Bytes = Base64
                    .decode(productBase64.getBytes(), Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);

            // byte[] to object
            product = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

}
