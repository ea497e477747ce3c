// Stands in for the JMessage SDK (cn.jpush.im.android.api.enums.MessageDirect): whether the
// message was sent by the owner of the conversation or received by them.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
