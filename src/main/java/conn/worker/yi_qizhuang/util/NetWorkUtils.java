/*
 * Tells whether an active network is connected, and opens the system wireless settings screen.
 */
package conn.worker.yi_qizhuang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state and the system's network settings screen.
 */
public class NetWorkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means offline; a network that is still connecting also gives
        // false.
        return info != null && info.isConnected();
    }

    public static void openSetting(Activity activity) {
        // Started from the given activity, so the settings screen opens in that activity's task.
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
