package com.dordator.android.core.utils;

import android.content.res.Resources;

public class DensityUtil {

    /** dp转px, 使用系统屏幕密度 */
    public static int dip2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
