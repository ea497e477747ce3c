// Stands in for the JMessage IM server (not a class of the JMessage SDK): accounts, groups and the
// conversations of every user, kept in memory for the life of the process.
//
// Hooks for runs and tests that play "the other side" (call them on the main thread, then let the
// main Looper run, e.g. shadowOf(getMainLooper()).idle(), for the onEventMainThread receivers):
//   IMServer.deliver("timon42", "timon7", "你好")   - user timon42 sends a text to user timon7
//   IMServer.deliverGroup("timon42", 1001L, "大家好") - timon42 sends a text in group 1001; the
//                                                    logged-in user joins the group if not yet in it
//   IMServer.kickOff(LoginStateChangeEvent.Reason.user_logout) - the server ends the current login
//   IMServer.reset()                                - forget every account, group and conversation
// A message that reaches the logged-in user raises the unread count of its conversation, is posted
// to the registered receivers as a MessageEvent and, unless the user has that conversation open
// (JMessageClient.enter...Conversation) or notifications are off, shown as a system notification
// whose tap posts a NotificationClickEvent.
package cn.jpush.im.android.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

public final class IMServer {

    /** login with a password other than the account's */
    static final int ERROR_INVALID_PASSWORD = 801004;

    private static final Map<String, UserInfo> sUsers = new HashMap<String, UserInfo>();
    // null while the account has no password yet (made by a message to it): its first login sets it
    private static final Map<String, String> sPasswords = new HashMap<String, String>();
    private static final Map<Long, Set<String>> sGroupMembers = new HashMap<Long, Set<String>>();
    private static final Map<String, Map<String, Conversation>> sConversations = new HashMap<String, Map<String, Conversation>>();

    private IMServer() {
    }

    // ---- hooks for runs and tests ----

    /** fromUser sends text to targetUser (accounts that do not exist yet are made) */
    public static void deliver(String fromUser, String targetUser, String text) {
        Conversation c = conversation(fromUser, ConversationType.single, targetUser, true);
        send(c.createSendTextMessage(text));
    }

    /** fromUser sends text in the group; the logged-in user is made a member first */
    public static void deliverGroup(String fromUser, long groupId, String text) {
        UserInfo me = JMessageClient.getMyInfo();
        if (me != null) {
            conversation(me.getUserName(), ConversationType.group, String.valueOf(groupId), true);
        }
        Conversation c = conversation(fromUser, ConversationType.group, String.valueOf(groupId), true);
        send(c.createSendTextMessage(text));
    }

    /** Ends the current login and posts a LoginStateChangeEvent with the reason. */
    public static void kickOff(LoginStateChangeEvent.Reason reason) {
        if (JMessageClient.getMyInfo() == null) {
            return;
        }
        JMessageClient.logout();
        JMessageClient.post(new LoginStateChangeEvent(reason));
    }

    /** forgets every account, group and conversation, and logs the client out */
    public static void reset() {
        synchronized (IMServer.class) {
            sUsers.clear();
            sPasswords.clear();
            sGroupMembers.clear();
            sConversations.clear();
        }
        JMessageClient.logout();
    }

    // ---- used by the stand-in's own classes ----

    /** Stand-in internal: the conversation of owner with the target, made if create is set. */
    public static synchronized Conversation conversation(String owner, ConversationType type, String targetId, boolean create) {
        Map<String, Conversation> mine = sConversations.get(owner);
        Conversation c = mine == null ? null : mine.get(type + ":" + targetId);
        if (c == null && create) {
            if (mine == null) {
                mine = new LinkedHashMap<String, Conversation>();
                sConversations.put(owner, mine);
            }
            c = new Conversation(user(owner), type, targetId);
            mine.put(type + ":" + targetId, c);
            if (type == ConversationType.group) {
                members(Long.parseLong(targetId)).add(owner);
            } else {
                user(targetId);
            }
        }
        return c;
    }

    /** Stand-in internal: the title of a group for one member: the other members' names. */
    public static synchronized String groupTitle(long groupId, String member) {
        StringBuilder sb = new StringBuilder();
        for (String m : members(groupId)) {
            if (!m.equals(member)) {
                sb.append(sb.length() == 0 ? "" : "、").append(m);
            }
        }
        return sb.length() == 0 ? String.valueOf(groupId) : sb.toString();
    }

    /** 0, or ERROR_INVALID_PASSWORD; an unknown account is made with this password */
    static synchronized int checkLogin(String userName, String password) {
        user(userName);
        String known = sPasswords.get(userName);
        if (known == null) {
            sPasswords.put(userName, password);
            return 0;
        }
        return known.equals(password) ? 0 : ERROR_INVALID_PASSWORD;
    }

    static synchronized UserInfo user(String userName) {
        UserInfo u = sUsers.get(userName);
        if (u == null) {
            u = new UserInfo(userName);
            sUsers.put(userName, u);
            sPasswords.put(userName, null);
        }
        return u;
    }

    /** owner's conversations, latest message first */
    static synchronized List<Conversation> conversations(String owner) {
        Map<String, Conversation> mine = sConversations.get(owner);
        List<Conversation> list = mine == null ? new ArrayList<Conversation>() : new ArrayList<Conversation>(mine.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
            }
        });
        return list;
    }

    static synchronized boolean deleteConversation(String owner, ConversationType type, String targetId) {
        Map<String, Conversation> mine = sConversations.get(owner);
        return mine != null && mine.remove(type + ":" + targetId) != null;
    }

    /**
     * Stores the message in its sender's conversation and a received copy in the conversation of
     * the target user (single) or of every other member (group), then tells the client.
     */
    static void send(Message message) {
        List<Message> copies = new ArrayList<Message>();
        List<String> recipients = new ArrayList<String>();
        synchronized (IMServer.class) {
            String sender = message.getFromUser().getUserName();
            ConversationType type = message.getTargetType();
            conversation(sender, type, message.getTargetID(), true).addMessage(message);
            if (type == ConversationType.single) {
                recipients.add(message.getTargetID());
            } else {
                for (String m : members(Long.parseLong(message.getTargetID()))) {
                    if (!m.equals(sender)) {
                        recipients.add(m);
                    }
                }
            }
            for (String r : recipients) {
                // the recipient's conversation targets the sender (single) or the same group
                Conversation c = conversation(r, type, type == ConversationType.single ? sender : message.getTargetID(), true);
                Message copy = new Message(c, MessageDirect.receive, message.getFromUser(), message.getContent());
                c.addMessage(copy);
                copies.add(copy);
            }
        }
        for (int i = 0; i < copies.size(); i++) {
            JMessageClient.onReceived(recipients.get(i), copies.get(i));
        }
    }

    private static Set<String> members(long groupId) {
        Set<String> m = sGroupMembers.get(groupId);
        if (m == null) {
            m = new LinkedHashSet<String>();
            sGroupMembers.put(groupId, m);
        }
        return m;
    }
}
