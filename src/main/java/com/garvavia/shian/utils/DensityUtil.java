/*
 * Converts dp to whole pixels with the system display density. For example, 10 dp at density 2.75
 * gives 27.5 + 0.5, which becomes 28.
 */
package com.garvavia.shian.utils;

import android.content.res.Resources;

public class DensityUtil {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
