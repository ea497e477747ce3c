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
        SharedPreferences sp = prefs();
        return sp == null ? "" : sp.getString(KEY_CACHED_APPKEY, "");
    }

    public static void setCachedAppKey(String appKey) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(KEY_CACHED_APPKEY, appKey).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context c = MainownerApplication.getAppContext();
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
