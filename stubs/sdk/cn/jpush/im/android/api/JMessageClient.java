// Stands in for the JMessage SDK (cn.jpush.im.android.api.JMessageClient): the IM client of the
// app. The accounts and conversations live in the in-memory server IMServer (which also has the
// hooks that runs and tests use to send messages to the logged-in user or end the login). As the
// real SDK caches it, the logged-in account is kept across restarts in the SharedPreferences of the
// context given to init.
//
// Events go to the objects given to registerEventReceiver, by reflection, to their public
// onEvent(X) (called at once on the posting thread) and onEventMainThread(X) (posted on the main
// Looper) methods whose parameter type X matches the event.
package cn.jpush.im.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    private static final String TAG = "JMessage";
    private static final String PREFS = "jmessage_client";
    private static final String KEY_USER = "login_user";
    private static final String ACTION_CLICK = "cn.jpush.im.android.NOTIFICATION_CLICK";
    private static final String CHANNEL = "jmessage";

    private static Context sContext;
    private static boolean sDebug;
    // 0 = no notification; other values (1 = default) show one
    private static int sNotificationMode = 1;
    private static UserInfo sMyInfo;
    // "type:target" of the conversation the user has open, or null
    private static String sOpenConversation;
    private static final List<Object> sReceivers = new ArrayList<Object>();
    // notification id -> the message it shows
    private static final Map<Integer, Message> sNotified = Collections.synchronizedMap(new HashMap<Integer, Message>());
    private static BroadcastReceiver sClickReceiver;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** msgRoaming: ignored, the stand-in's server keeps every message anyway */
    public static void init(Context context, boolean msgRoaming) {
        if (sClickReceiver != null) {
            try {
                sContext.unregisterReceiver(sClickReceiver);
            } catch (IllegalArgumentException e) {
                // was not registered in this context
            }
        }
        sContext = context.getApplicationContext();
        synchronized (sReceivers) {
            sReceivers.clear();
        }
        sOpenConversation = null;
        sNotified.clear();
        String cached = prefs().getString(KEY_USER, null);
        sMyInfo = cached == null ? null : IMServer.user(cached);

        sClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Message m = sNotified.remove(intent.getIntExtra("notificationId", 0));
                if (m != null) {
                    post(new NotificationClickEvent(m));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CLICK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sContext.registerReceiver(sClickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            sContext.registerReceiver(sClickReceiver, filter);
        }
    }

    public static void setNotificationMode(int mode) {
        sNotificationMode = mode;
    }

    /** the logged-in account, or null */
    public static synchronized UserInfo getMyInfo() {
        return sMyInfo;
    }

    /**
     * Logs in; an account the server does not know is made with this password, a known one must
     * give its password. The callback runs on the main thread.
     */
    public static void login(String userName, String password, final BasicCallback callback) {
        final int code = IMServer.checkLogin(userName, password);
        if (code == 0) {
            synchronized (JMessageClient.class) {
                sMyInfo = IMServer.user(userName);
            }
            prefs().edit().putString(KEY_USER, userName).apply();
        }
        final String text = code == 0 ? "Success" : "invalid password";
        log("login " + userName + ": " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, text);
            }
        });
    }

    public static void logout() {
        synchronized (JMessageClient.class) {
            sMyInfo = null;
        }
        prefs().edit().remove(KEY_USER).apply();
    }

    public static void registerEventReceiver(Object receiver) {
        synchronized (sReceivers) {
            if (!sReceivers.contains(receiver)) {
                sReceivers.add(receiver);
            }
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        synchronized (sReceivers) {
            sReceivers.remove(receiver);
        }
    }

    /** the logged-in user's conversations, latest first; null when nobody is logged in */
    public static List<Conversation> getConversationList() {
        UserInfo me = getMyInfo();
        return me == null ? null : IMServer.conversations(me.getUserName());
    }

    public static Conversation getSingleConversation(String userName) {
        UserInfo me = getMyInfo();
        return me == null ? null : IMServer.conversation(me.getUserName(), ConversationType.single, userName, false);
    }

    public static Conversation getGroupConversation(long groupId) {
        UserInfo me = getMyInfo();
        return me == null ? null : IMServer.conversation(me.getUserName(), ConversationType.group, String.valueOf(groupId), false);
    }

    public static boolean deleteSingleConversation(String userName) {
        UserInfo me = getMyInfo();
        return me != null && IMServer.deleteConversation(me.getUserName(), ConversationType.single, userName);
    }

    public static boolean deleteGroupConversation(long groupId) {
        UserInfo me = getMyInfo();
        return me != null && IMServer.deleteConversation(me.getUserName(), ConversationType.group, String.valueOf(groupId));
    }

    /** sends a message made by Conversation.createSendTextMessage; nothing is sent while logged out */
    public static void sendMessage(Message message) {
        UserInfo me = getMyInfo();
        // A refused send is only logged here; the JMessage SDK reports the failure through the
        // message's send-complete callback.
        if (me == null || !me.getUserName().equals(message.getFromUser().getUserName())) {
            log("sendMessage: not logged in as the sender");
            return;
        }
        IMServer.send(message);
    }

    /** the chat with userName is on screen: no notifications for it, and its notification goes */
    public static void enterSingleConversation(String userName) {
        enter(ConversationType.single + ":" + userName);
    }

    public static void enterGroupConversation(long groupId) {
        enter(ConversationType.group + ":" + groupId);
    }

    public static void exitConversation() {
        sOpenConversation = null;
    }

    // ---- stand-in internals ----

    private static void enter(String key) {
        sOpenConversation = key;
        int id = key.hashCode();
        sNotified.remove(id);
        ((NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** IMServer stored message for recipient: tell the app if that is the logged-in user */
    static void onReceived(String recipient, Message message) {
        UserInfo me = getMyInfo();
        if (me == null || !me.getUserName().equals(recipient)) {
            return;
        }
        String key = message.getTargetType() + ":" + message.getTargetID();
        // Every non-zero mode shows the same notification here; the JMessage SDK's other modes
        // also change sound and vibration.
        if (sNotificationMode != 0 && !key.equals(sOpenConversation)) {
            notify(key.hashCode(), recipient, message);
        }
        post(new MessageEvent(message));
    }

    private static void notify(int id, String recipient, Message message) {
        sNotified.put(id, message);
        Conversation c = IMServer.conversation(recipient, message.getTargetType(), message.getTargetID(), true);
        String text = message.getContent() instanceof TextContent ? ((TextContent) message.getContent()).getText() : "";
        if (message.getTargetType() == ConversationType.group) {
            text = message.getFromUser().getUserName() + ": " + text;
        }
        Intent click = new Intent(ACTION_CLICK).setPackage(sContext.getPackageName()).putExtra("notificationId", id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pi = PendingIntent.getBroadcast(sContext, id, click, flags);
        NotificationManager nm = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(sContext, CHANNEL);
        } else {
            b = new Notification.Builder(sContext);
        }
        int icon = sContext.getApplicationInfo().icon;
        b.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(c.getTitle())
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pi);
        nm.notify(id, b.build());
    }

    /** delivers the event to the registered receivers' matching onEvent / onEventMainThread methods */
    static void post(final Object event) {
        log("post " + event.getClass().getSimpleName());
        List<Object> receivers;
        synchronized (sReceivers) {
            receivers = new ArrayList<Object>(sReceivers);
        }
        for (final Object r : receivers) {
            for (final Method m : r.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length != 1 || !p[0].isInstance(event)) {
                    continue;
                }
                if ("onEvent".equals(m.getName())) {
                    invoke(r, m, event);
                } else if ("onEventMainThread".equals(m.getName())) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean registered;
                            synchronized (sReceivers) {
                                registered = sReceivers.contains(r);
                            }
                            if (registered) {
                                invoke(r, m, event);
                            }
                        }
                    });
                }
            }
        }
    }

    private static void invoke(Object receiver, Method m, Object event) {
        try {
            m.setAccessible(true);
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String s) {
        if (sDebug) {
            Log.d(TAG, s);
        }
    }
}
