package conn.worker.yi_qizhuang.im.chatting.utils;

import android.content.Context;
import android.content.SharedPreferences;

import conn.worker.yi_qizhuang.activity.MainownerApplication;

/**
 * IM settings kept on disk. Nothing initialises it: it uses the application's context.
 */
public class SharePreferenceManager {

    private static final String PREFS = "im_configs";
    private static final String KEY_CACHED_APPKEY = "CachedAppKey";

    /** the IM appKey last stored, "" if none */
    public static String getCachedAppKey() {
        return prefs().getString(KEY_CACHED_APPKEY, "");
    }

    public static void setCachedAppKey(String appKey) {
        // apply() writes to disk in the background, but the new value can be read at once.
        prefs().edit().putString(KEY_CACHED_APPKEY, appKey).apply();
    }

    private static SharedPreferences prefs() {
        // Opened on every call through the application context, so no set-up step is needed.
        return MainownerApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
