/*
 * Tests how JPush broadcasts reach the app's receiver, and tests the Dial and ClipBoard plugins.
 * push sends a broadcast limited to the app's package and idles the main looper, so the receiver
 * has run before the test goes on. tapped sends a notification-opened broadcast and returns the
 * next started activity, which is null when a payload opens nothing. The routing test checks, one
 * payload at a time, which screen and URL each key leads to, and which key wins when several are
 * present. URLs are compared against the bases from URLPathManager instead of fixed hosts.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.MessageDetailActivity;
import conn.worker.yi_qizhuang.activity.PromotionActivity;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;

/** Pushes reaching the app through its JPush receiver, and the dial and clipboard plugins. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Activity main() {
        return Robolectric.buildActivity(MainNewActivity.class).setup().get();
    }

    /** JPush's broadcast to the app's receiver. */
    private static void push(String action, String extra, String alert, int id) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id));
        // Delivery and the receiver's work happen on the main looper, so idling it here ends the
        // whole handling before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen a tap on a notification with these extras opens (null: none). */
    private static Intent tapped(String extra) {
        // The alert is empty and the notification id is 1; only the extras decide the route.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra, "", 1);
        return AppRun.nextStarted();
    }

    private static String key2(String fields) {
        // Wraps the fields as an escaped JSON string under key2. For example, "eventId":"331"
        // becomes {"key2":"{\"eventId\":\"331\"}"}.
        return "{\"key2\":\"{" + fields.replace("\"", "\\\"") + "}\"}";
    }

    private static String com(String route) {
        return URLPathManager.getInstance().getComBasePath(RuntimeEnvironment.getApplication()) + route;
    }

    private static String url(Intent intent, Class<?> screen) {
        // Checks the target screen first, then returns the url extra that screen is given.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void pushWhileOpenOffersItsPage() throws Exception {
        main();
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notice 33 first so the test can check that the push cancels it while the app is
        // open.
        notices.notify(33, new Notification());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, key2("\"eventId\":\"331\""), "工地有新事件", 33);

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppRun.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("工地有新事件") && texts.contains("去看看"));
        // With main open, the push shows a dialog with the alert text and a button instead of
        // keeping the notice.
        assertNull(shadowOf(notices).getNotification(33));
        dialog.findViewById(R.id.comfirm_dialog_comfirm).performClick();
        MessageDetailActivity page = AppRun.next(MessageDetailActivity.class);
        // Confirming opens the event detail with the page for eventId 331 under the com base.
        assertEquals(com("project/event/331"), shadowOf(AppRun.web(page)).getLastLoadedUrl());
        page.findViewById(R.id.btn_back).performClick();
        AppRun.next(MainNewActivity.class);
    }

    @Test
    public void notificationTapOpensThePageAndBackGoesToMain() throws Exception {
        Intent intent = tapped("{\"url\":\"https://h5.example/p/index.html#/events/5/6\",\"type\":\"1\"}");
        // type "1" with a url opens PromotionActivity with that url unchanged.
        assertEquals("https://h5.example/p/index.html#/events/5/6", url(intent, PromotionActivity.class));
        PromotionActivity page = Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
        // The page loads only the route after "#/" from the pushed url, appended to the com base.
        assertEquals(com("events/5/6"), shadowOf(AppRun.web(page)).getLastLoadedUrl());
        page.findViewById(R.id.btn_back).performClick();
        AppRun.next(MainNewActivity.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void tapRoutingByPayload() throws Exception {
        // The coupon route further down ends with this person id.
        User.getInstance().mUserEntity.setPersonId("push1");
        assertNull("url without type", tapped("{\"url\":\"https://h5.example/x\"}"));
        assertNull("no extras", tapped(null));

        // eventId wins over taskId and projectId here, and gives taskType "2"; taskId alone below
        // gives "1".
        Intent detail = tapped(key2("\"eventId\":\"42\",\"taskId\":\"41\",\"projectId\":\"9\""));
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("42/2", detail.getStringExtra("eventId") + "/" + detail.getStringExtra("taskType"));
        assertTrue(detail.getBooleanExtra("fromNotice", false));
        // An eventId that is not a number opens nothing.
        assertNull("non-numeric eventId", tapped(key2("\"eventId\":\"e42\",\"projectId\":\"9\"")));
        detail = tapped(key2("\"taskId\":\"41\""));
        assertEquals("41/1", detail.getStringExtra("taskId") + "/" + detail.getStringExtra("taskType"));

        String mart = URLPathManager.getInstance().getMartBasePath(RuntimeEnvironment.getApplication());
        assertEquals(mart + "mart/order/43", url(tapped(key2("\"subOrderId\":\"43\"")), MainNewActivity.class));
        assertEquals(mart + "mart/dreamFolder/44?from=messageList", url(tapped(key2("\"dreamFolderId\":\"44\"")), MainNewActivity.class));
        assertEquals(com("person/coupon/push1"), url(tapped(key2("\"coupon\":\"c1\",\"projectId\":\"9\"")), MainNewActivity.class));
        assertEquals(com("scan/record"), url(tapped(key2("\"pageView\":\"1\"")), MainNewActivity.class));
        // projectId with taskId goes to the project page, while projectId with eventId went to the
        // detail above.
        assertEquals(com("project/45"), url(tapped(key2("\"projectId\":\"45\",\"taskId\":\"41\"")), MainNewActivity.class));
        assertEquals(com("message/system"), url(tapped(key2("\"systemJpush\":\"message/system\"")), MainNewActivity.class));
        // eventId "null" and an empty taskId fall through to the appointments list.
        assertEquals(com("message/appoint"), url(tapped(key2("\"eventId\":\"null\",\"taskId\":\"\"")), MainNewActivity.class));
        assertEquals(com("message/project"),
                url(tapped("{\"key3\":\"{\\\"url\\\":\\\"#/message/project\\\"}\"}"), MainNewActivity.class));
    }

    @Test
    public void dialAndClipboardPlugins() throws Exception {
        Activity main = main();
        AppRun.exec(main, "Dial", "dial", "[\"02161234567\"]");
        Intent dial = AppRun.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02161234567", dial.getDataString());

        List<PluginResult> results = AppRun.exec(main, "ClipBoard", "clipboard", "[\"邀请码 Y7Q3\"]");
        // The plugin answers with status OK, compared by ordinal, then copies the text and shows
        // the copied toast.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 Y7Q3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.had_copied), ShadowToast.getTextOfLatestToast());
    }
}
