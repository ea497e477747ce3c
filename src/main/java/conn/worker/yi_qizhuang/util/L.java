package conn.worker.yi_qizhuang.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Log helper. Debug lines are written only while debug logging is on; errors are always written.
 * Tapping the trigger (the main screen's title) five times in a row, each within a second of the
 * previous one, switches debug logging on or off.
 */
public class L {

    private static final String TAG = "yiqizhuang";
    private static final int TRIGGER_TAPS = 5;
    private static final long TRIGGER_INTERVAL = 1000;

    /**
     * Not persisted: a new process always starts with debug logging off.
     */
    private static boolean isDebug = false;
    private static int taps = 0;
    private static long lastTap = 0;

    public static void d(String msg) {
        if (isDebug) {
            // String.valueOf makes a null message log as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void triggerDebug(Activity activity) {
        long now = System.currentTimeMillis();
        // A gap over a second restarts the count at 1, so the toggle needs four gaps of at most
        // 1000 ms each.
        taps = (now - lastTap <= TRIGGER_INTERVAL) ? taps + 1 : 1;
        lastTap = now;
        if (taps >= TRIGGER_TAPS) {
            // Count cleared so the next toggle needs five fresh taps.
            taps = 0;
            isDebug = !isDebug;
            Toast.makeText(activity, isDebug ? "调试日志已打开" : "调试日志已关闭", Toast.LENGTH_SHORT).show();
        }
    }
}
