/*
 * Opens the right screen when an IM notification is tapped. If the app user or the IM user is not
 * logged in, it opens the login page. Otherwise it opens ChatActivity with the extras that select
 * group or single chat.
 */
package conn.worker.yi_qizhuang.im.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;
import conn.worker.yi_qizhuang.activity.LoginPageWithWX;
import conn.worker.yi_qizhuang.im.chatting.ChatActivity;
import conn.worker.yi_qizhuang.module.User;

/**
 * 点击IM消息通知：打开对应的聊天页；未登录时打开登录页。
 * 构造时即向IM注册，IM持有本对象。
 */
public class NotificationClickEventReceiver {

    private Context mContext;

    public NotificationClickEventReceiver(Context context) {
        mContext = context;
        JMessageClient.registerEventReceiver(this);
    }

    public void onEvent(NotificationClickEvent event) {
        Intent intent;
        // Both the app login and the IM login are required; if either is missing, the login page
        // opens.
        if (!User.getInstance().isLogin() || JMessageClient.getMyInfo() == null) {
            intent = new Intent(mContext, LoginPageWithWX.class);
        } else {
            Message msg = event.getMessage();
            intent = new Intent(mContext, ChatActivity.class);
            if (msg.getTargetType() == ConversationType.group) {
                intent.putExtra(ChatActivity.EXTRA_CONV_TITLE, ChatActivity.GROUP_MARK);
                // The group id arrives as a numeric string and is parsed into the long that
                // ChatActivity reads.
                intent.putExtra(ChatActivity.EXTRA_GROUP_ID, Long.parseLong(msg.getTargetID()));
            } else {
                intent.putExtra(ChatActivity.EXTRA_TARGET_ID, msg.getTargetID());
            }
        }
        // Needed because mContext need not be an activity; it also makes ChatActivity the task
        // root, which its back handling checks.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
