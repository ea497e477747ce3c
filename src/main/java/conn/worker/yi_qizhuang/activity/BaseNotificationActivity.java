package conn.worker.yi_qizhuang.activity;

/**
 * Base of the Cordova pages that a push notification opens (PushMsgManager starts them with
 * NEW_TASK | CLEAR_TOP). Going back from such a page has to bring up the main screen again; the
 * subclasses do that themselves.
 */
public class BaseNotificationActivity extends BaseCordovaActivity {
}
