// Stand-in for the JPush SDK's JPushInterface: there is no push server, so it keeps the push
// state the app sets (stopped, alias), clears notifications through the platform
// NotificationManager, and names the intent actions and extras a push broadcast carries.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** JSON text of the extras sent with a push. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Text of a notification. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** int id of a notification. */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static volatile boolean sStopped;
    private static volatile String sAlias;

    /** Nothing to connect to without a push server. */
    public static void init(Context context) {
    }

    /** The stand-in posts no notifications of its own, so there are none to limit. */
    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    /**
     * Only this flag changes here; the JPush SDK also stops delivering pushes until resumePush is
     * called.
     */
    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    /** An empty alias clears it. No server answers, so the callback is not called. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias;
    }

    /** The alias last set (for tests: the real SDK keeps it on its server). */
    public static String getAlias() {
        return sAlias;
    }

    public static void clearAllNotifications(Context context) {
        notificationManager(context).cancelAll();
    }

    public static void clearNotificationById(Context context, int notificationId) {
        notificationManager(context).cancel(notificationId);
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
