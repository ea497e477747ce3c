// Stands in for the JMessage SDK (cn.jpush.im.android.api.model.Message): one message, as stored
// in the conversation of one user (each party has its own copy).
package cn.jpush.im.android.api.model;

import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;

public class Message {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int id = sNextId.getAndIncrement();
    private final ConversationType targetType;
    private final String targetId;
    private final MessageDirect direct;
    private final UserInfo fromUser;
    private final MessageContent content;
    private final long createTime = System.currentTimeMillis();

    /** Stand-in internal: made by Conversation.createSendTextMessage and by IMServer on delivery. */
    public Message(Conversation conversation, MessageDirect direct, UserInfo fromUser, MessageContent content) {
        this.targetType = conversation.getType();
        this.targetId = conversation.getTargetId();
        this.direct = direct;
        this.fromUser = fromUser;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    /** single or group, as the conversation holding this message */
    public ConversationType getTargetType() {
        return targetType;
    }

    /**
     * The target of the conversation holding this message, seen from its owner: the other user's
     * name for a single chat, the group id (as text) for a group.
     */
    public String getTargetID() {
        return targetId;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
