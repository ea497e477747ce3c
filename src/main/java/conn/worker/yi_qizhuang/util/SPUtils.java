package conn.worker.yi_qizhuang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every key of the app lives in one SharedPreferences file. put stores a Boolean as a boolean and
 * anything else (null included) as its text; get reads a boolean for a Boolean default, otherwise
 * a String for a String default.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Numbers are stored as text too, so read them back with a String default and parse
            // them.
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background; a get right after still sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // Any default that is not a Boolean must be a String or null, because of this cast.
        return sp.getString(key, (String) defaultObject);
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
