// Stands in for the JMessage SDK (cn.jpush.im.android.api.event.NotificationClickEvent): posted to
// the registered receivers when the user taps the system notification of an incoming message.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {

    private final Message message;

    public NotificationClickEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
