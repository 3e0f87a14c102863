/*
 * Converts dp to pixels by the display density, rounded: 10 dp at density 2.75 gives 28.
 */
package com.evsavel.common.util;

import android.content.Context;

public class PhoneUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
