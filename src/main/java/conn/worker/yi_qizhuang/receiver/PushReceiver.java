package conn.worker.yi_qizhuang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import conn.worker.yi_qizhuang.module.PushMsgManager;

/**
 * Receives the JPush broadcasts. A notification that arrives is passed on to the main screen as
 * the in-app broadcast "msg_sync" (it refreshes the message count and, in front, offers to open
 * the message); a tapped notification opens its page through PushMsgManager.
 * Custom messages (MESSAGE_RECEIVED) carry no alert text or notification id, so they are not
 * passed on.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Intent sync = new Intent("msg_sync");
            // The package restriction keeps the msg_sync broadcast inside this app.
            sync.setPackage(context.getPackageName());
            if (extras != null) {
                // All JPush extras are copied over, so the main screen reads the same keys as in
                // the original intent.
                sync.putExtras(extras);
            }
            context.sendBroadcast(sync);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // A tap that carries no extras has nothing to open and is ignored.
            if (extras != null) {
                new PushMsgManager().handleClickMsg(context, extras);
            }
        }
    }
}
