// Stand-in for the pizidea image picker library's Util (not served by any registry).
package com.pizidea.imagepicker;

import android.content.Context;
import android.util.TypedValue;

public class Util {

    /**
     * dp to pixels at the device's density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
