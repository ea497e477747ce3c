/*
 * Resolves resource ids at run time from a name and a resource type in the app's own package,
 * using Resources.getIdentifier, which returns 0 for a name that does not exist.
 */
package conn.worker.yi_qizhuang.im.chatting.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's own package.
 */
public class IdHelper {

    public static int getStyle(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getLayout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewID(Context context, String name) {
        return getId(context, name, "id");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
