/*
 * Converts dp to whole pixels, dp times density rounded half up: 10dp at 1.5 gives 15.
 */
package conn.worker.yi_qizhuang.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }
}
