/*
 * Robolectric tests of chat with a person, group chat, IM login state and unread badges. They use
 * IMServer's deliver, deliverGroup, kickOff and conversation calls to inject incoming messages and
 * lost logins, and to read what was sent. Each test first calls login, which sets the worker's
 * ids, logs in to IM and then marks the app session. The worker's IM name is "timon" plus the
 * person id. Screens are then built, and idle runs the main looper so IM events reach the views.
 * Badges, chat rows, the offline dialog and started intents are then checked.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.im.android.api.IMServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import conn.worker.yi_qizhuang.activity.GroupImActivity;
import conn.worker.yi_qizhuang.activity.LoginPageWithWX;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.im.chatting.ChatActivity;
import conn.worker.yi_qizhuang.im.view.OfflineDialog;
import conn.worker.yi_qizhuang.module.User;

/** Chat with a person, group chat and the group tab, IM login state; unread badges. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        // Reset before each test, since the unread counts checked below are meant to count only
        // that test's deliveries.
        IMServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void chatWithPerson() throws Exception {
        String me = login("7001");
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        AppRun.page(main, AppRun.web(main).getUrl());
        // One incoming single-chat message must show as 1 on the message tab's badge.
        IMServer.deliver("timon2702", me, "师傅在吗");
        idle();
        assertEquals("1", badge(main, R.id.item_icon_msg));

        // Asking to chat with person 2702 must open a chat whose title is that person's IM name,
        // timon2702.
        AppRun.exec(main, "Chat", "chat", "[{\"personId\":\"2702\",\"pl_user\":\"worker\"}]");
        ChatActivity chat = AppRun.next(ChatActivity.class);
        assertEquals("timon2702", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("在的");
        chat.findViewById(R.id.chat_send).performClick();
        // Reads the conversation as the other side holds it, with the worker as target, so the
        // sent text must have reached timon2702.
        assertEquals("在的", latest("timon2702", ConversationType.single, me));
        IMServer.deliver("timon2702", me, "明天开工");
        idle();
        // Rows appear in order: the message received before opening, the one sent, and the one
        // received while open.
        assertEquals(Arrays.asList("师傅在吗", "在的", "明天开工"), shown(chat, R.id.chat_list_view, R.id.chat_item_text));
    }

    @Test
    public void groupChat() throws Exception {
        String me = login("2801");
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // The group id equals the worker's person id 2801 here, and the chat opened below is found
        // by that gid.
        IMServer.deliverGroup("timon2802", 2801L, "开工大吉");
        main.findViewById(R.id.item_mart).performClick();
        AppRun.page(main, "file:///android_asset/group.html");
        assertTrue(main.findViewById(R.id.conv_list_view_group).isShown());
        assertEquals(Arrays.asList("1", "timon2802", "开工大吉"),
                AppRun.texts(((ListView) main.findViewById(R.id.conv_list_view_group)).getChildAt(1)));

        main.findViewById(R.id.finish_page).performClick();
        GroupImActivity groups = AppRun.next(GroupImActivity.class);
        AppRun.page(groups, AppRun.web(groups).getUrl());
        AppRun.exec(groups, "ToChatPage", "toChatPage", "[{\"gid\":\"2801\"}]");
        ChatActivity chat = AppRun.next(ChatActivity.class);
        assertEquals("timon2802", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("收到");
        chat.findViewById(R.id.chat_send).performClick();
        // The reply must be the latest message in group 2801 as the sender timon2802 holds it.
        assertEquals("收到", latest("timon2802", ConversationType.group, "2801"));
        IMServer.deliverGroup("timon2803", 2801L, "材料到了");
        idle();
        assertEquals(Arrays.asList("开工大吉", "收到", "材料到了"), shown(chat, R.id.chat_list_view, R.id.chat_item_text));
    }

    /** IM login with the app's login and logout; each kind of lost login on a chat screen. */
    @Test
    public void imLoginState() throws Exception {
        String me = login("2901");
        assertEquals(me, JMessageClient.getMyInfo().getUserName());
        // Logging out of the app must log out of IM as well.
        User.getInstance().logout();
        assertNull(JMessageClient.getMyInfo());

        login("2901");
        // with only the main screen open, logged in elsewhere: the offline dialog; "confirm" logs in again
        Robolectric.buildActivity(MainNewActivity.class).setup();
        // With only the main screen open, a user_logout kick must bring up the offline dialog.
        // Confirming it logs in again under the same IM name.
        IMServer.kickOff(LoginStateChangeEvent.Reason.user_logout);
        idle();
        offlineDialog().findViewById(R.id.comfirm_dialog_comfirm).performClick();
        idle();
        assertEquals(me, JMessageClient.getMyInfo().getUserName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra(ChatActivity.EXTRA_TARGET_ID, "timon2902")).setup().get();
        // on a chat screen too
        IMServer.kickOff(LoginStateChangeEvent.Reason.user_logout);
        idle();
        // On a chat screen, the dialog shown must carry the offline notice text.
        assertTrue(AppRun.texts(offlineDialog().getWindow().getDecorView()).contains(app.getString(R.string.offline_notice)));
        offlineDialog().findViewById(R.id.comfirm_dialog_comfirm).performClick();
        idle();
        assertNull(offlineDialog());
        assertEquals(me, JMessageClient.getMyInfo().getUserName());
        assertTrue(User.getInstance().isLogin());
        // again, "cancel" signs out to the login screen
        IMServer.kickOff(LoginStateChangeEvent.Reason.user_logout);
        idle();
        // Cancelling instead of confirming signs the worker out of both IM and the app, finishes
        // the chat and opens the login screen.
        offlineDialog().findViewById(R.id.comfirm_dialog_cancel).performClick();
        assertSignedOut(chat);

        // a changed password signs out at once, with no dialog
        login("2901");
        chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra(ChatActivity.EXTRA_TARGET_ID, "timon2902")).setup().get();
        // A password change must sign out at once, with no dialog shown.
        IMServer.kickOff(LoginStateChangeEvent.Reason.user_password_change);
        idle();
        assertNull(offlineDialog());
        assertSignedOut(chat);
    }

    /** The message tab counts single chats (99+ above 99), the group tab counts groups; reading clears. */
    @Test
    public void unreadCounts() throws Exception {
        String me = login("2711");
        ActivityController<MainNewActivity> control = Robolectric.buildActivity(MainNewActivity.class).setup();
        MainNewActivity main = control.get();
        // One hundred messages exceed 99, so the message badge must read "99+". The single group
        // message keeps the group badge at 1.
        for (int i = 0; i < 100; i++) {
            IMServer.deliver("timon2712", me, "第" + i + "条");
        }
        IMServer.deliverGroup("timon2713", 2711L, "群消息");
        idle();
        assertEquals("99+", badge(main, R.id.item_icon_msg));
        assertEquals("1", badge(main, R.id.item_icon_mart));

        main.findViewById(R.id.item_msg).performClick();
        AppRun.page(main, "file:///android_asset/blank.html");
        ListView list = (ListView) main.findViewById(R.id.conv_list_view);
        assertTrue(list.isShown());
        // Opening the first conversation starts a chat. The chat runs its full lifecycle while the
        // main screen is stopped. Restarting the main screen must then hide the single-chat badge
        // and leave the group badge at 1.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        control.pause().stop();
        Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted()).setup().pause().stop().destroy();
        control.restart().start().resume();
        idle();
        assertEquals("", badge(main, R.id.item_icon_msg));
        assertEquals("1", badge(main, R.id.item_icon_mart));
    }

    /** A logged-in worker: IM login first, as the login screens do, then the app's session. */
    private String login(String personId) {
        User.getInstance().mUserEntity.setPersonId(personId);
        User.getInstance().mUserEntity.setCompanyId("1");
        // The idle below lets the IM login's callbacks run before the session is marked logged in.
        IMManager.getInstance(app).login(personId, null);
        User.getInstance().setLogin();
        idle();
        // The IM user name the login uses; tests compare it with JMessageClient's own user.
        return "timon" + personId;
    }

    private void assertSignedOut(Activity screen) {
        idle();
        assertFalse(User.getInstance().isLogin());
        assertNull(JMessageClient.getMyInfo());
        assertTrue(screen.isFinishing());
        // The next started screen must be the login screen.
        assertEquals(LoginPageWithWX.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    /** The offline dialog on screen, or null. */
    private static Dialog offlineDialog() {
        // The shown-dialogs list may include dialogs already dismissed, so isShowing picks only
        // the one still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof OfflineDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static String latest(String owner, ConversationType type, String target) {
        return ((TextContent) IMServer.conversation(owner, type, target, false).getLatestMessage().getContent()).getText();
    }

    /** The badge over a bottom-bar icon: its text while shown, "" while hidden. */
    private static String badge(Activity main, int iconId) {
        // The badge is a sibling of the icon in the icon's parent, found by type rather than id.
        ViewGroup box = (ViewGroup) main.findViewById(iconId).getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            View v = box.getChildAt(i);
            if (v instanceof BadgeView) {
                return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
            }
        }
        // An icon with no BadgeView beside it fails the test.
        throw new AssertionError("no badge");
    }

    /** The text of each row of a list, as its adapter draws it. */
    private static List<String> shown(Activity screen, int listId, int textId) {
        ListView list = (ListView) screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing no view to reuse makes the adapter build each row afresh, so every row's
            // text is read.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
