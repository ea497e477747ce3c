package conn.worker.yi_qizhuang.util;

import android.widget.Toast;

import conn.worker.yi_qizhuang.activity.MainownerApplication;

/**
 * Back on a top-level page asks to exit only when pressed twice within two seconds; the first
 * press just tells the user to press again.
 */
public class DoubleClickExiteUtil {

    private static final long INTERVAL = 2000;
    private static long lastClick = 0;

    public static boolean needExite() {
        long now = System.currentTimeMillis();
        // Presses exactly 2000 ms apart still count as a double press.
        if (now - lastClick <= INTERVAL) {
            // Reset so a third quick press asks again instead of counting as another exit.
            lastClick = 0;
            return true;
        }
        lastClick = now;
        Toast.makeText(MainownerApplication.getAppContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
        return false;
    }
}
