package conn.worker.yi_qizhuang.activity;

/**
 * Base of the Cordova pages that a push notification opens (PushMsgManager starts them with
 * NEW_TASK | CLEAR_TOP).
 */
public class BaseNotificationActivity extends BaseCordovaActivity {
}
