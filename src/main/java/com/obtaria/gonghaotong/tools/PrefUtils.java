/*
 * Reads and writes single string values in one private preferences file shared by all callers, so
 * keys must be unique across the app.
 */
package com.obtaria.gonghaotong.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，所有数据都保存在"spdata"文件中
 */
public class PrefUtils {

    private static final String PREF_NAME = "spdata";

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread until the file is saved; its
        // boolean result is discarded.
        sp.edit().putString(key, value).commit();
    }
}
