/*
 * Robolectric tests that drive the app's page-host screens, the appointment list and the location
 * plugin, using AppRun and helpers shared from MainScreenTest (main, com, loaded, map, visit).
 * Each test builds its screens from intents and extras and reports loaded pages to the web view.
 * It then calls Cordova plugins as a page's script would. Results are checked through loaded URLs,
 * started intents, finishing state, toasts or plugin answers. The appointment test first seeds the
 * backend with records through AppRun.server().put, so the list has data to page through. Each
 * test opens its main screen with its own person id: 92101, 92201 or 92301.
 */
package conn.worker.yi_qizhuang;

import static conn.worker.yi_qizhuang.MainScreenTest.com;
import static conn.worker.yi_qizhuang.MainScreenTest.loaded;
import static conn.worker.yi_qizhuang.MainScreenTest.map;
import static conn.worker.yi_qizhuang.MainScreenTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import conn.worker.yi_qizhuang.activity.BookListActivity;
import conn.worker.yi_qizhuang.activity.CompanyDetailActivity;
import conn.worker.yi_qizhuang.activity.CompleteCaseActivity;
import conn.worker.yi_qizhuang.activity.ContactKeFuActivity;
import conn.worker.yi_qizhuang.activity.GroupImActivity;
import conn.worker.yi_qizhuang.activity.InfoActivity;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.MessageDetailActivity;
import conn.worker.yi_qizhuang.activity.MyCompanyActivity;
import conn.worker.yi_qizhuang.activity.ProFileActivity;
import conn.worker.yi_qizhuang.activity.ProjectActivity;
import conn.worker.yi_qizhuang.activity.PromotionActivity;

/** The page hosts, the appointment list and the location pages read. */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {

    /** Each host loads its own page from its extras, passes typed keys on to its views, shows the page's title, and closes on close(1). */
    @Test
    public void pageHostsTitleAndClose() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each row holds the host class and the path its page must load after com(), then
        // key/value extras. For example, ProFileActivity gets projectId=63 and must load com() +
        // "project/63".
        Object[][] hosts = {
                {CompanyDetailActivity.class, "company/profile/61", "companyId", "61"},
                {CompleteCaseActivity.class, "show/62", "showId", "62"},
                {ContactKeFuActivity.class, "person/customer-service"},
                {InfoActivity.class, "company/list/mine"},
                {MyCompanyActivity.class, "company/list/mine"},
                {ProFileActivity.class, "project/63", "projectId", "63"},
                {ProjectActivity.class, "project/list"},
                {PromotionActivity.class, "events/6/4", "type", "1", "url", "http://h5.example/#/events/6/4"},
                {MessageDetailActivity.class, "project/event/64", "taskType", "2", "eventId", "64"},
                {GroupImActivity.class, "mygroups/index"},
        };
        for (Object[] h : hosts) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) h[0];
            Intent intent = new Intent(app, type);
            // Starts at index 2 and steps by two, so only the pairs after class and path become
            // string extras; two-element rows add none.
            for (int i = 2; i < h.length; i += 2) {
                intent.putExtra((String) h[i], (String) h[i + 1]);
            }
            Activity host = Robolectric.buildActivity(type, intent).setup().get();
            // The host must have built its page URL from its extras alone.
            assertEquals(com() + h[1], loaded(host));
            // Reports the page as started and finished, so the host's page-loaded handling has run
            // before any plugin is called.
            AppRun.page(host, loaded(host));
            List<Integer> typed = new ArrayList<Integer>();
            // The back button takes the key in its place; it must be focusable in touch mode
            // before requestFocus succeeds.
            View focused = host.findViewById(R.id.btn_back); // Robolectric's web view takes no focus
            // typed.add returns true, so the listener consumes each key after recording its code.
            focused.setOnKeyListener((v, code, event) -> typed.add(code));
            focused.setFocusableInTouchMode(true);
            focused.requestFocus();
            host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            // Only an ACTION_DOWN is dispatched, so exactly one KEYCODE_A proves the host passed
            // the key to the focused view once.
            assertEquals(type.getSimpleName(), Arrays.asList(KeyEvent.KEYCODE_A), typed);
            // The title embeds the host's path, so each host must show a title different from the
            // others.
            AppRun.exec(host, "SetTitle", "setTitle", "[{\"title\":\"页" + h[1] + "\"}]");
            String title = String.valueOf(((TextView) host.findViewById(R.id.title_tv)).getText());
            // MessageDetailActivity keeps its own title: it listens to no setTitle
            assertEquals(type.getSimpleName(), type == MessageDetailActivity.class ? "消息" : "页" + h[1], title);
            // Argument 1 closes the calling host itself; the next test shows argument 2 going back
            // to the main screen.
            AppRun.exec(host, "HandleWindow", "close", "[1]");
            assertTrue(type.getSimpleName(), host.isFinishing());
        }
    }

    /** A page's back moves its own screen, close(2) reaches the main screen; webOpenAppPage opens the appointment list and the message centre. */
    @Test
    public void handleWindowAndWebOpenAppPage() throws Exception {
        // Opening two pages gives the main web view a history, so back is expected to call goBack
        // once.
        MainNewActivity main = MainScreenTest.main("92101");
        visit(main, loaded(main));
        visit(main, com() + "project/12");
        AppRun.exec(main, "HandleWindow", "back", "[]");
        assertEquals(1, shadowOf(AppRun.web(main)).getGoBackInvocations());
        Activity host = Robolectric.buildActivity(ProFileActivity.class,
                new Intent(main, ProFileActivity.class).putExtra("projectId", "12")).setup().get();
        // Moving the main screen off its start page lets close(2) from the host be seen returning
        // it to worker/index.
        main.loadUrl(com() + "message/system");
        AppRun.exec(host, "HandleWindow", "close", "[2]");
        assertEquals(com() + "worker/index", loaded(main));

        // The message/appoint address opens the appointment list; message/center, sent from the
        // host, opens a new main screen on blank.html.
        AppRun.exec(main, "WebOpenAppPage", "webOpenAppPage", "[\"" + com() + "message/appoint\"]");
        AppRun.next(BookListActivity.class);
        AppRun.exec(host, "WebOpenAppPage", "webOpenAppPage", "[\"" + com() + "message/center\"]");
        assertEquals("file:///android_asset/blank.html", loaded(AppRun.next(MainNewActivity.class)));

        // back on a host's page moves that host (no history: it closes); the main screen behind stays
        int mainBacks = shadowOf(AppRun.web(main)).getGoBackInvocations();
        AppRun.exec(host, "HandleWindow", "back", "[]");
        assertTrue(host.isFinishing());
        assertEquals(mainBacks, shadowOf(AppRun.web(main)).getGoBackInvocations());
        assertEquals(com() + "worker/index", loaded(main));
    }

    /** The appointment list pages through the server's dates, calls a customer and goes to the shop. */
    @Test
    public void appointmentList() throws Exception {
        // Eleven appointments, days 01 to 11. Only d = 11 has sex "1", which the row shows as 先生.
        // The phone is "1390000" + (1000 + d), so d = 11 gives 13900001011 and d = 1 gives
        // 13900001001.
        MainNewActivity main = MainScreenTest.main("92201");
        for (int d = 1; d <= 11; d++) {
            AppRun.server().put("appointment", map("personId", "92201", "date", String.format("2024-03-%02d", d),
                    "name", "王" + d, "sex", d == 11 ? "1" : "2", "phone", "1390000" + (1000 + d), "community", "翠湖" + d,
                    "area", "85.9", "appointDate", "3月" + d + "日", "companyName", "美家装饰", "imgUrlOssUrl", ""));
        }
        AppRun.exec(main, "WebOpenAppPage", "webOpenAppPage", "[\"" + com() + "message/appoint\"]");
        BookListActivity list = AppRun.next(BookListActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.book_list_listview);
        final ListView rows = pull.getRefreshableView();
        // The first page holds ten rows, and row 0 is day 11. So the newest date comes first.
        AppRun.waitFor("the first page", () -> items(rows).getCount() == 10);
        AppRun.idleFor(100);
        List<String> first = AppRun.texts(items(rows).getView(0, null, rows));
        // The area 85.9 is shown as 85.
        assertEquals("[王11 先生, 13900001011, 小区: 翠湖11, 面积：85 m2, 3月11日预约美家装饰]", first.toString());

        // Pulling up fetches the next page, which holds only the one remaining appointment,
        // bringing the count to 11.
        pullUp(pull);
        AppRun.waitFor("the second page", () -> items(rows).getCount() == 11);
        AppRun.idleFor(1000);
        // A third pull finds nothing more, so the list shows the no-data toast instead.
        pullUp(pull);
        AppRun.idleFor(1000);
        assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());

        // Registers a dialer for the call intent, so starting ACTION_CALL on this number resolves
        // to an activity.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:13900001001")), dialer);
        // Row 10 is the oldest appointment, day 1, whose phone is 13900001001.
        items(rows).getView(10, null, rows).findViewById(R.id.book_item_number).performClick();
        Intent call = AppRun.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001001", call.getDataString());

        list.findViewById(R.id.book_list_goto_shop).performClick();
        assertEquals(com() + "company/list/mine", loaded(AppRun.next(MyCompanyActivity.class)));
    }

    /** The person drags the list's end upwards and lets go. */
    private static void pullUp(PullToRefreshListView pull) {
        // Selecting the second-to-last row scrolls the list to its end, which a pull-up gesture
        // needs.
        ListView rows = pull.getRefreshableView();
        rows.setSelection(rows.getCount() - 2);
        AppRun.idleFor(100);
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 10f;
        // The finger goes down 10 px above the bottom and moves 20 px up every 10 ms for 30 steps.
        // It lifts at t + 310, 600 px higher.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x, y - 600, 0));
        AppRun.idleFor(10);
    }

    /**
     * Unwraps the adapter that the list wraps around its own when header or footer views are
     * added, so counts and rows are the app's items only.
     */
    private static ListAdapter items(ListView rows) {
        ListAdapter a = rows.getAdapter();
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** A location fix on the main screen is kept and handed to pages by Location.getLocation; none yet gives "". */
    @Test
    public void locationForPages() throws Exception {
        // Before any location fix, getLocation answers with an empty latitude.
        MainNewActivity main = MainScreenTest.main("92301");
        JSONObject none = new JSONObject(AppRun.exec(main, "Location", "getLocation", "[]").get(0).getMessage());
        assertEquals("", none.getString("latitude"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5728);
        fix.setLongitude(104.0668);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix must reach the main screen's listener during the 10 ms idle before the
        // plugin is asked again.
        shadowOf(lm).simulateLocation(fix);
        AppRun.idleFor(10);
        List<PluginResult> answer = AppRun.exec(main, "Location", "getLocation", "[]");
        JSONObject where = new JSONObject(answer.get(0).getMessage());
        assertEquals("30.5728", where.getString("latitude"));
        assertEquals("104.0668", where.getString("longitude"));
    }
}
