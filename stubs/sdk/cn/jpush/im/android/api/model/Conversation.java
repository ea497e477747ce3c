// Stands in for the JMessage SDK (cn.jpush.im.android.api.model.Conversation): the chat of one user
// with another user (single) or in a group, kept by the in-memory server
// (cn.jpush.im.android.api.IMServer).
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.IMServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;

public class Conversation {

    private final UserInfo owner;
    private final ConversationType type;
    private final String targetId;
    private final List<Message> messages = new ArrayList<Message>();
    private int unreadCount;
    private long lastMsgDate = System.currentTimeMillis();

    /** Stand-in internal: conversations are made by IMServer. */
    public Conversation(UserInfo owner, ConversationType type, String targetId) {
        this.owner = owner;
        this.type = type;
        this.targetId = targetId;
    }

    /** The logged-in user's chat with userName (made if missing); null when nobody is logged in. */
    public static Conversation createSingleConversation(String userName) {
        return mine(ConversationType.single, userName);
    }

    /** The logged-in user's chat in the group (made if missing); null when nobody is logged in. */
    public static Conversation createGroupConversation(long groupId) {
        return mine(ConversationType.group, String.valueOf(groupId));
    }

    private static Conversation mine(ConversationType type, String targetId) {
        UserInfo me = JMessageClient.getMyInfo();
        return me == null ? null : IMServer.conversation(me.getUserName(), type, targetId, true);
    }

    public ConversationType getType() {
        return type;
    }

    /** the other user's name (single) or the group id as text (group) */
    public String getTargetId() {
        return targetId;
    }

    /** the other user's name; for a group, the names of the other members (the id if none is known) */
    public String getTitle() {
        return type == ConversationType.single ? targetId : IMServer.groupTitle(Long.parseLong(targetId), owner.getUserName());
    }

    public synchronized int getUnReadMsgCnt() {
        return unreadCount;
    }

    public synchronized void resetUnreadCount() {
        unreadCount = 0;
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** up to limit messages, newest first, skipping the offset newest ones */
    public synchronized List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> result = new ArrayList<Message>();
        for (int i = messages.size() - 1 - offset; i >= 0 && result.size() < limit; i--) {
            result.add(messages.get(i));
        }
        return result;
    }

    /** A text message from the owner to the target; JMessageClient.sendMessage sends it. */
    public Message createSendTextMessage(String text) {
        return new Message(this, MessageDirect.send, owner, new TextContent(text));
    }

    /** time of the latest message, or of the creation while there is none */
    public synchronized long getLastMsgDate() {
        return lastMsgDate;
    }

    /** Stand-in internal: IMServer stores a sent or received message; a received one is unread. */
    public synchronized void addMessage(Message message) {
        messages.add(message);
        lastMsgDate = message.getCreateTime();
        if (message.getDirect() == MessageDirect.receive) {
            unreadCount++;
        }
    }
}
