/*
 * Converts dp to pixels by scaling with the screen density and rounding to nearest.
 */
package com.obtaria.gonghaotong.tools;

import android.content.Context;

/**
 * dp与px转换工具类
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
