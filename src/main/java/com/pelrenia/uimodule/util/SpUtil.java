/*
 * Stores and reads single SharedPreferences values, picking the typed put or get by testing the
 * runtime class of the value or default against Boolean, Integer, Long and Float in turn; any
 * other object is stored as its toString text. A read must pass a default of the stored type: a
 * value saved as Integer 3 and read with a Long default sends getLong to an int entry, which
 * throws ClassCastException.
 */
package com.pelrenia.uimodule.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取，值的类型由传入的值(或默认值)决定：String、Boolean、Integer、Long、Float
 */
public class SpUtil {

    /**
     * fileName为null时使用的文件名
     */
    private static final String DEFAULT_FILE_NAME = "sp_common";

    private static SharedPreferences getSp(Context context, String fileName) {
        // A null fileName falls back to DEFAULT_FILE_NAME, so a save and its later read must both
        // pass null or the same name to meet.
        return context.getSharedPreferences(fileName == null ? DEFAULT_FILE_NAME : fileName,
                Context.MODE_PRIVATE);
    }

    public static <T> void saveToLocal(Context context, String fileName, String key, T value) {
        SharedPreferences.Editor editor = getSp(context, fileName).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double and Short included, is stored as text, e.g. 1.5d is saved as
            // "1.5"; a null value removes the key, as putString with null does.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value but a failed write is not reported.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFromLocal(Context context, String fileName, String key, T defaultValue) {
        SharedPreferences sp = getSp(context, fileName);
        Object result;
        if (defaultValue instanceof Boolean) {
            result = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            result = sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            result = sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            result = sp.getFloat(key, (Float) defaultValue);
        } else {
            // A String, null or other default reads as a string; with a null default an absent key
            // gives null.
            result = sp.getString(key, defaultValue == null ? null : defaultValue.toString());
        }
        // The cast is unchecked: the object returned is a String whenever the default is none of
        // the four boxed types, whatever T is.
        return (T) result;
    }
}
