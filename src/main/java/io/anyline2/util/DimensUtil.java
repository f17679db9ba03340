/*
 * Static dp-to-pixel conversion using the context's display metrics; the cast truncates the result
 * toward zero instead of rounding it.
 */
package io.anyline2.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels into the screen's pixels.
 */
public final class DimensUtil {

    private DimensUtil() {
    }

    public static int getPixFromDp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
