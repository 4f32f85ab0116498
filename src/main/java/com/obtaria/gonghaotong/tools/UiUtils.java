/*
 * Collects small UI helpers: a toast that can be called from any thread, and formatters that turn
 * epoch timestamps into date-time, month-day and weekday text in the device's default time zone.
 */
package com.obtaria.gonghaotong.tools;

import android.os.Looper;
import android.widget.Toast;

import com.obtaria.gonghaotong.GongHaoTongApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * UI相关的工具类
 */
public class UiUtils {

    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 弹出吐司，不在主线程时转到主线程
     */
    public static void showToast(final String text) {
        // On the main thread the toast is shown at once; otherwise it is posted through the
        // application's Handler so it runs on that handler's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(GongHaoTongApplication.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            GongHaoTongApplication.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GongHaoTongApplication.getContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 时间戳(秒)转换为时间，例如 2017-05-08 14:30
     */
    public static String formatUnixTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Seconds become milliseconds by multiplying the long by 1000, so a value such as
        // 1494225000 does not overflow; a new formatter per call avoids sharing one
        // SimpleDateFormat across threads.
        return format.format(new Date(time * 1000));
    }

    /**
     * 时间戳(秒)转换为时间，例如 2017-05-08 14:30；0表示没有时间，返回""
     */
    public static String formatUnixTime1(long time) {
        return time == 0 ? "" : formatUnixTime(time);
    }

    /**
     * 时间戳(毫秒)转换为日期，例如 05-08
     */
    public static String formatUnixTimeDay(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
        return format.format(new Date(timeMillis));
    }

    /**
     * 时间戳(毫秒)对应的星期，例如 周一
     */
    public static String getWeek(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKS
        // from 0; Monday gives 2, index 1.
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
