// Stand-in for the pizidea image picker library's Util (not served by any registry).
package com.pizidea.imagepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class Util {

    /**
     * dp to pixels at the device's density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A white label or button for the picker screens' title bar.
     */
    public static TextView barText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int padding = dp2px(context, 12);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }
}
