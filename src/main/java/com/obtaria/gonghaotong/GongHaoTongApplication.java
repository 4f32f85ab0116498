/*
 * Keeps the application Context and a Handler bound to the main thread in static fields so any
 * class can reach them. Both stay null until onCreate has run.
 */
package com.obtaria.gonghaotong;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局Application，保存全局的Context和主线程的Handler
 */
public class GongHaoTongApplication extends Application {

    private static Context mContext;
    private static Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Work posted to this handler from any thread runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getHandler() {
        return mHandler;
    }
}
