/*
 * Robolectric tests drive MainNewActivity through its tabs, web pages, plugin calls and back key,
 * and check the URL last loaded, the title, the tab icons, the badges and which bars are visible.
 * Each test first calls main() with its own person id. main() seeds the backend record and the
 * User singleton before the activity is built. visit() then stands for the web view reaching a
 * page: it adds the URL to the shadow history and reports the page to the screen. Most assertions
 * read state back through the small helpers, which go through shadows rather than the real web
 * view or resources.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jauker.widget.BadgeView;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.IMServer;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.im.chatting.ChatActivity;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;

/** The main screen (MainNewActivity): tabs, message centre, mart, merchant page, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The main screen as it opens for a logged-in user with a company. */
    static MainNewActivity main(String personId) throws Exception {
        // The backend record and the client user get the same ids, with the company id derived as
        // "c" plus the person id (91101 gives c91101), so server and screen agree on who is logged
        // in.
        AppRun.server().put("person", map("personId", personId, "companyId", "c" + personId));
        User.getInstance().mUserEntity.setPersonId(personId);
        User.getInstance().mUserEntity.setCompanyId("c" + personId);
        // Login is flagged only after both ids are set, so the activity built next sees a complete
        // logged-in user.
        User.getInstance().setLogin();
        // setup() takes the activity through create, start and resume, so its first page load has
        // already been requested when this returns.
        return Robolectric.buildActivity(MainNewActivity.class).setup().get();
    }

    /**
     * Arguments alternate key, value. An odd count throws on kv[i + 1], and a non-String key
     * throws on the cast. The LinkedHashMap keeps the keys in the order given.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * This is the URL the web view was last asked to load, not a page it has finished, so tests
     * call visit() when the screen must react to the page.
     */
    static String loaded(Activity host) {
        return shadowOf(AppRun.web(host)).getLastLoadedUrl();
    }

    /** The page reaches the web view's history and reports itself. */
    static void visit(Activity host, String url) {
        // The history entry comes first so the page report is made with the URL already in the web
        // view's history.
        shadowOf(AppRun.web(host)).pushEntryToHistory(url);
        AppRun.page(host, url);
    }

    static void back(Activity host) {
        // Only a down event is sent; the screen's back handling is expected to act on it alone.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static String title(Activity host) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) host.findViewById(R.id.title_tv)).getText());
    }

    /** The badge laid over a view ("" while hidden). */
    static String badge(View target) {
        // This relies on the badge having been added as the last child of the target's parent. If
        // that child is not a BadgeView, the cast throws.
        ViewGroup frame = (ViewGroup) target.getParent();
        View b = frame.getChildAt(frame.getChildCount() - 1);
        return b.getVisibility() == View.VISIBLE ? ((BadgeView) b).getText().toString() : "";
    }

    static int icon(Activity host, int id) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, so icons
        // compare directly with R.drawable ids.
        return shadowOf(((ImageView) host.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each shop-bar entry is a group, and its first child is the clickable view, so index picks
     * the entry (0 cart, 2 call, 3 chat in merchantPage).
     */
    static Intent tapShopItem(Activity host, int index) {
        ((ViewGroup) ((ViewGroup) host.findViewById(R.id.menubar_shop)).getChildAt(index)).getChildAt(0).performClick();
        // This returns the intent the tap started, as recorded by AppRun.
        return AppRun.nextStarted();
    }

    static String com() {
        // This is the base URL of the company/worker web pages; mart() below gives the mart's
        // base. Expected URLs are built on these rather than written out.
        return URLPathManager.getInstance().getComBasePath(RuntimeEnvironment.getApplication());
    }

    private static String mart() {
        return URLPathManager.getInstance().getMartBasePath(RuntimeEnvironment.getApplication());
    }

    /** Each tab loads its page under its title and lights its icon; back twice on a top page asks, and yes closes. */
    @Test
    public void tabsTitlesIconsAndExit() throws Exception {
        MainNewActivity main = main("91101");
        // The first page is the bundled asset app opened at the worker index route. The regex
        // leaves the asset folder open.
        assertTrue(loaded(main), loaded(main).matches("file:///.*/app/com/app/app\\.html#/worker/index"));
        // The home page must count as reached before a tab is switched.
        visit(main, loaded(main));
        main.findViewById(R.id.item_extension).performClick();
        assertEquals(com() + "extension/index", loaded(main));
        assertEquals("推广", title(main));
        assertEquals(R.drawable.extension, icon(main, R.id.item_icon_extension));
        // Once another tab is selected, the home tab's icon falls back to its gray drawable.
        assertEquals(R.drawable.marking_gray, icon(main, R.id.item_icon_main));
        main.findViewById(R.id.item_my).performClick();
        assertEquals(com() + "person/index?pl_user=worker&personId=91101", loaded(main));
        assertEquals("我的", title(main));
        assertEquals(R.drawable.persones, icon(main, R.id.item_icon_my));
        // The person tab must be the current top page so that back is handled as a top-level
        // press.
        visit(main, loaded(main));

        // The two presses are quick, so the second opens the exit dialog instead of another toast;
        // backOnTopLevelAndInnerPages covers slow presses.
        back(main);
        back(main);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(AppRun.texts(exit.getWindow().getDecorView()).contains("确定要退出吗"));
        exit.findViewById(R.id.comfirm_dialog_comfirm).performClick();
        assertTrue(main.isFinishing());
    }

    /** The "99+" rule: the message tab shows the centre and its chats, the unread count up to 99; an item opens its page. */
    @Test
    public void messageCentre() throws Exception {
        MainNewActivity main = main("91201");
        // The IM session is opened for the same person id as the screen; the chat ids below add a
        // prefix to that id.
        IMManager.getInstance(main).login("91201", null);
        // This delivers 99 messages from another user, numbered 0 to 98, so the unread count
        // reaches exactly 99 before the tab is opened.
        for (int i = 0; i < 99; i++) {
            IMServer.deliver("timon91299", "timon91201", "明天来量房" + i);
        }
        main.findViewById(R.id.item_msg).performClick();
        assertEquals("file:///android_asset/blank.html", loaded(main));
        visit(main, loaded(main));
        // Conversations load asynchronously, so the looper is run before texts are read.
        AppRun.idleFor(100);
        assertEquals("消息", title(main));
        assertEquals(View.INVISIBLE, AppRun.web(main).getVisibility());
        List<String> shown = AppRun.texts(main.findViewById(R.id.content_msg));
        // The latest chat line shown is the last one delivered, number 98.
        assertTrue(shown.toString(), shown.contains("预约消息") && shown.contains("明天来量房98"));
        View msgTab = main.findViewById(R.id.item_icon_msg);
        assertEquals("99", badge(msgTab));
        IMServer.deliver("timon91299", "timon91201", "第一百条");
        AppRun.idleFor(10);
        // The 100th message pushes the count past 99, which is shown as "99+".
        assertEquals("99+", badge(msgTab));

        // Tapping the appointment entry leaves the native centre: its page loads and the web view
        // shows again.
        main.findViewById(R.id.msg_center_appoint).performClick();
        AppRun.idleFor(10);
        assertEquals(com() + "message/appoint", loaded(main));
        assertEquals(View.VISIBLE, AppRun.web(main).getVisibility());
    }

    /** The mart and the cart's "99+": search answers the page's listener; cart badge, header swap, option menu, mart index, clearing. */
    @Test
    public void martSearchBadgeAndMenus() throws Exception {
        MainNewActivity main = main("91301");
        // The Go2AppMenu plugin switches to the mart, whose index is loaded from the mart base.
        AppRun.exec(main, "Go2AppMenu", "go2AppMenu", "[]");
        assertEquals(mart() + "mart/index", loaded(main));
        visit(main, loaded(main));
        // The list collects every result sent to this call, so it stays empty until a search is
        // submitted.
        List<PluginResult> search = AppRun.exec(main, "H5Listen", "listenSearch", "[]");
        main.findViewById(R.id.mart_header_search).performClick();
        EditText box = (EditText) main.findViewById(R.id.mart_header_search_mask_search);
        assertTrue(box.isShown());
        shadowOf(main).setCurrentFocus(box); // Robolectric's activity reports the focused view only when told
        box.requestFocus();
        // The key goes to the activity, not the box, to prove the screen forwards typing to the
        // focused search field.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("a", box.getText().toString());
        box.setText("瓷砖 白色");
        // One submit gives one result. keepCallback stays true so the page's listener survives
        // further searches. queryString is URL-encoded (the space becomes "+").
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, search.size());
        assertTrue(search.get(0).getKeepCallback());
        assertEquals(URLEncoder.encode("瓷砖 白色", "UTF-8"), new JSONObject(search.get(0).getMessage()).getString("queryString"));
        assertFalse(box.isShown());
        // Broadcasting the mart index URL resets the search box: its text is cleared and its
        // default hint is back.
        AppRun.exec(main, "BroadCastAppWebUrl", "broadCastAppWebUrl", "[\"" + mart() + "mart/index\"]");
        assertEquals("", box.getText().toString());
        assertEquals("搜索商品", box.getHint().toString());

        // The cart badge follows the count pushed by SyncCat: 99 shows as "99", and 100 shows as
        // "99+".
        AppRun.exec(main, "SyncCat", "syncCat", "[99]");
        assertEquals("99", badge(main.findViewById(R.id.mart_header_cart)));
        AppRun.exec(main, "SyncCat", "syncCat", "[100]");
        assertEquals("99+", badge(main.findViewById(R.id.mart_header_cart)));

        main.findViewById(R.id.mart_header_opt).performClick();
        // The options menu is a PopupWindow, so it is found through the application shadow rather
        // than the activity.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.mart_option_men_quoted_price).performClick();
        assertEquals(mart() + "mart/dreamFolder/list", loaded(main));
        // Choosing an option loads its page and closes the menu.
        assertFalse(menu.isShowing());

        visit(main, mart() + "mart/goods/list?keyword=x");
        // With an argument of 1 the mart bar hides but the title header stays; 0 restores the bar,
        // and on a goods list the sub-search shows too.
        AppRun.exec(main, "HideMenu", "hideMenu", "[1]");
        assertEquals(View.GONE, main.findViewById(R.id.menubar_mart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
        AppRun.exec(main, "HideMenu", "hideMenu", "[0]");
        assertEquals(View.VISIBLE, main.findViewById(R.id.menubar_mart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mart_header_sub_search).getVisibility());
    }

    /** A merchant's goods list names the shop (from the server) in the search hint; the shop bar calls, chats, opens cart. */
    @Test
    public void merchantPage() throws Exception {
        MainNewActivity main = main("91401");
        // The merchant's own personId (91499) differs from its merchantId, and the chat target is
        // built from the personId.
        AppRun.server().put("merchant", map("merchantId", "91410", "merchantName", "好家居建材", "phone", "13800091410", "personId", "91499"));
        visit(main, mart() + "mart/goods/list/91410");
        final TextView hint = (TextView) main.findViewById(R.id.mart_header_search_search);
        // The shop name comes from the backend after the page is reported, so the test polls until
        // the hint includes it.
        AppRun.waitFor("the shop's name", () -> "在好家居建材中搜索".equals(String.valueOf(hint.getHint())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menubar_shop).getVisibility());

        Intent dial = tapShopItem(main, 2);
        // Action and data are joined into one string so a mismatch reports both.
        assertEquals(Intent.ACTION_DIAL + " tel:13800091410", dial.getAction() + " " + dial.getDataString());
        Intent chat = tapShopItem(main, 3);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat target is "merchant" followed by the merchant's personId.
        assertEquals("merchant91499", chat.getStringExtra(ChatActivity.EXTRA_TARGET_ID));
        tapShopItem(main, 0);
        assertEquals(mart() + "mart/cart/list", loaded(main));
    }

    /** Page classification: per page, which of back, tab bar, title bar, mart header, mart bar, shop bar, sub-search, right icon show. */
    @Test
    public void pageClassification() throws Exception {
        MainNewActivity main = main("91501");
        // The order here matches the digit positions of the codes below. For example, project/12
        // with "10100001" means back and title bar visible, right icon visible, and everything
        // else not visible.
        int[] views = {R.id.imbtu_back, R.id.menubar_main, R.id.header, R.id.mart_header, R.id.menubar_mart,
                R.id.menubar_shop, R.id.mart_header_sub_search, R.id.imb_map};
        String c = com(), m = mart();
        String[][] pages = {{c + "worker/index", "01100000"}, {c + "extension/index", "01100000"},
                {c + "person/index?pl_user=worker&personId=1", "01100000"}, {"file:///android_asset/group.html", "01100000"},
                {c + "chat/groups/static", "01100000"}, {"file:///android_asset/blank.html", "01100000"},
                {c + "project/12", "10100001"}, {c + "company/list", "10100001"}, {c + "message/system", "10100000"},
                {m + "mart/index", "10010000"}, {m + "mart/goods/list?keyword=x", "10001010"},
                {m + "mart/goods/list", "10001010"}, {m + "mart/goods/88", "10101000"}};
        // Pages are visited one after another on the same activity, so each code must hold
        // whatever page came before.
        for (String[] page : pages) {
            visit(main, page[0]);
            String seen = "";
            for (int id : views) {
                // Anything not VISIBLE (INVISIBLE or GONE) counts as 0.
                seen += main.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            // The page URL is the failure message, so a failing row names its page.
            assertEquals(page[0], page[1], seen);
        }
        // Within the mart bar's texts, the third is the share entry.
        assertEquals("分享", AppRun.texts(main.findViewById(R.id.menubar_mart)).get(2));
        visit(main, com() + "company/list");
        // On the company list, the right-hand icon is the map drawable, which opens the company
        // map (see MapTest).
        assertEquals(R.drawable.map_iub, icon(main, R.id.imb_map));
    }

    /** Back: inner page with history goes back, inner page without history goes home, top page asks only on a quick second press. */
    @Test
    public void backOnTopLevelAndInnerPages() throws Exception {
        MainNewActivity main = main("91601");
        // Home is reported first so that project/12 is an inner page with an entry before it.
        visit(main, loaded(main));
        visit(main, com() + "project/12");
        back(main);
        // An inner page with history uses the web view's goBack exactly once and loads nothing
        // new.
        assertEquals(1, shadowOf(AppRun.web(main)).getGoBackInvocations());

        main.loadUrl(com() + "message/system");
        // History is cleared after loadUrl and before the page report, so the screen sees an inner
        // page with nothing to go back to and loads the worker index instead.
        shadowOf(AppRun.web(main)).setCanGoBack(false);
        AppRun.page(main, com() + "message/system");
        back(main);
        assertEquals(com() + "worker/index", loaded(main));

        AppRun.page(main, loaded(main));
        // Each press comes more than two seconds after the previous one, so each only shows the
        // toast and no dialog appears. The third press below follows the last at once and asks.
        for (int slow = 0; slow < 2; slow++) {
            Thread.sleep(2100); // the exit rule times presses by the wall clock
            back(main);
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog() == null);
        }
        back(main);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling closes the dialog and leaves the activity running.
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_dialog_cancel).performClick();
        assertFalse(main.isFinishing());
    }
}
