/*
 * Logs at info level, falling back to the default tag when none or null is given.
 */
package com.obtaria.gonghaotong.tools;

import android.util.Log;

/**
 * 日志工具类，DEBUG为false时不输出
 */
public class TLog {

    private static final boolean DEBUG = true;
    private static final String TAG = "gonghaotong";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf prints a null message as null.
            Log.i(tag == null ? TAG : tag, String.valueOf(msg));
        }
    }
}
