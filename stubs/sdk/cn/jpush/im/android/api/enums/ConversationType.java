// Stands in for the JMessage SDK (cn.jpush.im.android.api.enums.ConversationType).
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    /**
     * The JMessage SDK also has chatroom; this stub has only these two.
     */
    single, group
}
