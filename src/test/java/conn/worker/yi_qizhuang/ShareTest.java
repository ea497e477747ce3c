/*
 * Tests of every share path: what reaches the captured WeChat requests and QQ bundles, the
 * "shareEvent" records the backend stores, and the page saved as an image. A test opens the main
 * screen for a fresh person and puts records into the backend. It then calls a share plugin with
 * AppRun.exec, or execFromBridge for page-driven calls, taps a button on the latest dialog and
 * checks the captured request. setUp clears WXAPIFactory.sentRequests and Tencent.sharedToQQ, so
 * lastRequest and index 0 refer only to the current test. A clock-seeded counter supplies ids, so
 * records from different tests in one run do not collide. The last test checks
 * ShareDialog.canShare against lists of page paths.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.ProFileActivity;
import conn.worker.yi_qizhuang.activity.PromotionActivity;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.view.MultipleShareDialog;
import conn.worker.yi_qizhuang.view.MultipleShareDialogForProject;
import conn.worker.yi_qizhuang.view.ShareDialog;
import server.Backend;

/** Sharing: what reaches the WeChat and QQ stand-ins, the server's share events, the saved page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The WeChat scene constants. tap() chooses its button by scene, and each assertion checks
     * that the request carries the scene expected.
     */
    private static final int FRIEND = SendMessageToWX.Req.WXSceneSession;
    private static final int CIRCLE = SendMessageToWX.Req.WXSceneTimeline;
    /**
     * The seed is the clock's seconds modulo 100000, times 100. For example, 1700000012 seconds
     * gives 12, then 1200, so id() yields 1201, 1202 and so on. The largest seed, 9999900, still
     * fits in an int.
     */
    private static int seq = (int) (System.currentTimeMillis() / 1000 % 100000) * 100;
    private Backend server;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for every test, so the backend lists that event() reads start from what
        // this test does.
        server = AppRun.server();
        WXAPIFactory.sentRequests.clear();
        Tencent.sharedToQQ.clear();
    }

    static String id() {
        // Pre-increment: the first id handed out is seed + 1.
        return String.valueOf(++seq);
    }

    /**
     * Builds a map from alternating key, value arguments in the order given; keys must be Strings.
     * An odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The main screen as it opens for a signed-in user. */
    static MainNewActivity main() throws Exception {
        return mainScreen().get();
    }

    /**
     * Registers the person in the backend with company id "9" + personId (person 1201 gets 91201)
     * and mirrors both ids onto User, so the main screen opens as a user with a company. The
     * controller is returned so savePageAsImage can drive the lifecycle.
     */
    static ActivityController<MainNewActivity> mainScreen() throws Exception {
        String personId = id();
        AppRun.server().put("person", rec("personId", personId, "companyId", "9" + personId));
        User.getInstance().mUserEntity.setPersonId(personId);
        User.getInstance().mUserEntity.setCompanyId("9" + personId);
        User.getInstance().setLogin();
        return Robolectric.buildActivity(MainNewActivity.class).setup();
    }

    /** Taps the sheet's friend or timeline button until the share goes out (taps wait for the server's answer). */
    private static SendMessageToWX.Req tap(int scene) throws Exception {
        // FRIEND maps to the wx_share button; any other scene maps to iv_share.
        return tap(scene == FRIEND ? R.id.wx_share : R.id.iv_share, scene);
    }

    private static SendMessageToWX.Req tap(int button, int scene) throws Exception {
        // The dialog is captured once, so every retry clicks the same sheet even if another one
        // opens.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Counting the requests first means one sent before this tap cannot satisfy the wait.
        int before = WXAPIFactory.sentRequests.size();
        AppRun.waitFor("share", () -> {
            sheet.findViewById(button).performClick();
            // Clicks are repeated inside waitFor, because a tap does nothing until the server's
            // answer has arrived. The wait ends only on a new SendMessageToWX.Req for the wanted
            // scene.
            return WXAPIFactory.sentRequests.size() > before && WXAPIFactory.lastRequest() instanceof SendMessageToWX.Req
                    && ((SendMessageToWX.Req) WXAPIFactory.lastRequest()).scene == scene;
        });
        return (SendMessageToWX.Req) WXAPIFactory.lastRequest();
    }

    /**
     * Title and description must match exactly; the link only has to contain the expected part.
     * The parameters are Objects, so rows of the pages table can be passed straight in.
     */
    private static void sent(SendMessageToWX.Req req, Object title, Object desc, Object link) {
        assertEquals(title, req.message.title);
        assertEquals(desc, req.message.description);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertTrue(url + " lacks " + link, url.contains((String) link));
    }

    private static String enc(String s) throws Exception {
        // Expected links are URL-encoded because they sit inside a redirect parameter. For
        // example, "redirect=project/5&share_from=6" becomes
        // "redirect%3Dproject%2F5%26share_from%3D6".
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Waits for the server's "shareEvent" record with these fields. */
    private void event(String... kv) throws Exception {
        // The varargs are paired into a map with rec(). The wait ends when any stored shareEvent
        // record equals every given field; fields not listed are ignored.
        AppRun.waitFor("shareEvent " + Arrays.toString(kv), () -> server.list("shareEvent").stream()
                .anyMatch(e -> rec((Object[]) kv).entrySet().stream().allMatch(f -> f.getValue().equals(e.get(f.getKey())))));
    }

    @Test
    public void onePageShare() throws Exception {
        MainNewActivity main = main();
        String p = id(), s = id(), g = id();
        // The dates run from the 1st to the 10th. The expected description at the next share
        // counts 10 days, so both end dates are included.
        server.put("project", rec("projectId", p, "projectName", "翠湖苑", "projectImgOssUrl", "",
                "startDate", "2020-01-01", "endDate", "2020-01-10", "projectStatus", "N"));
        // Arguments are written as a JavaScript-style array in single quotes; the exec helpers are
        // expected to parse them.
        AppRun.exec(main, "ShareShow", "shareProject", "['" + p + "']");
        sent(tap(FRIEND), "还能这样装修？", "翠湖苑装修历时10天，过程图文互动，来看看吧!", enc("redirect=project/" + p + "&share_from=6"));
        server.put("show", rec("showId", s, "projectName", "完工苑"));
        AppRun.exec(main, "ShareShow", "shareCompanyShow", "['" + s + "', '1']");
        sent(tap(CIRCLE), "新鲜出炉！完工苑完工啦，高清多图完工秀，速来踩！", "完工苑完工啦，高清多图完工秀，速来踩！", enc("redirect=show/" + s));
        // With multiNorm "Y", the expected description uses the minimum retail price, 99.
        server.put("goods", rec("goodsId", g, "goodsName", "瓷砖", "merchantName", "好建材", "multiNorm", "Y",
                "minRetailPrice", "99", "maxRetailPrice", "199", "goodsImgOssUrl", ""));
        AppRun.exec(main, "ShareClass", "shareAction", "['" + g + "']");
        sent(tap(FRIEND), "超值！瓷砖", "好建材99元起", enc("mart/goods/" + g));

        // The other kinds from their pages, in the page host that a notification tap opens.
        String cc = id(), co = id(), iv = id(), pr = id(), t = id();
        server.put("classicCase", rec("classicalProjectId", cc, "title", "湖景三居", "decorationStyle", "北欧",
                "houseType", "三室", "area", "120"));
        server.put("company", rec("companyId", co, "companyName", "好家装", "workingProNum", "2", "finishProNum", "1"));
        server.put("invite", rec("inviteId", iv, "roleName", Arrays.asList("监理"), "projectName", "邀请苑", "nickName", "老王"));
        server.put("promotion", rec("promotionId", pr, "promTitle", "满减", "content", "八折"));
        server.put("task", rec("taskId", t, "taskName", "水电", "projectName", "任务苑", "endDate", "2999-01-01"));
        Context app = RuntimeEnvironment.getApplication();
        String base = URLPathManager.getInstance().getComBasePath(app);
        // Opening a notification of type "2" with a page URL brings up the PromotionActivity page
        // host on that URL.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"2\",\"url\":\"" + base + "person/center\"}"));
        AppRun.idleFor(100);
        PromotionActivity host = AppRun.next(PromotionActivity.class);
        View icon = host.findViewById(R.id.imb_share);
        AppRun.page(host, base + "person/center");
        // person/center is in pageKindChoice's non-shareable list, so the share icon stays hidden
        // there.
        assertEquals(View.INVISIBLE, icon.getVisibility());
        String h5 = Constant.BASE_H5_URL + "#/", company = "要装修就找好家装!\n2个在建工地1个完工, 快来围观吧!";
        // Columns: page path, scene to tap, expected title, expected description, and a part the
        // shared link must contain. The invite link leaves the main page base, and the task link
        // is redirect-encoded.
        Object[][] pages = {
                {"company/profile/project/3/" + cc, FRIEND, "湖景三居", "北欧  三室  120平", h5 + "company/profile/project/3/" + cc},
                {"company/profile/" + co, CIRCLE, company, company, h5 + "company/profile/" + co},
                {"project/invite/" + iv, FRIEND, "邀请苑", "老王邀请您作为监理加入", Constant.BASE_H5_URL_OWNER + "tpl/project/middle.html?inviteId=" + iv + "&"},
                {"events/" + pr + "/7", CIRCLE, "满减\n八折", "八折", h5 + "events/" + pr + "/7"},
                {"task/detail/" + t, FRIEND, "装修施工进行中！", "任务苑水电有新进展啦，来看看吧!", enc("redirect=task/detail/" + t)}};
        for (Object[] page : pages) {
            AppRun.page(host, base + page[0]);
            // The path is the assertion message, so a failure names the page.
            assertEquals((String) page[0], View.VISIBLE, icon.getVisibility());
            icon.performClick();
            sent(tap((Integer) page[1]), page[2], page[3], page[4]);
        }
        // Of these shares, only the company page's timeline share is checked for its event:
        // H5_SHARE_COMP with that company's id.
        event("eventTo", "timeline", "eventId", "H5_SHARE_COMP", "companyId", co);
    }

    @Test
    public void pageDrivenShareSheet() throws Exception {
        MainNewActivity main = main();
        String p = id(), link = "'http://h5.example/project/" + p + "'";
        // A page-driven share with one item and 'click' goes out at once, to a friend, without a
        // sheet, so lastRequest is read directly instead of through tap().
        AppRun.execFromBridge(main, "Share", "onMenuShare", "[{message: {title: '单个', desc: '一项', link: 'http://h5.example/a'}}, 'click']");
        sent((SendMessageToWX.Req) WXAPIFactory.lastRequest(), "单个", "一项", "http://h5.example/a");
        assertEquals(FRIEND, ((SendMessageToWX.Req) WXAPIFactory.lastRequest()).scene);

        // This string is left unclosed, so the next call can append onEvent and a later one can
        // close it with "}".
        String items = "{timeline: {title: '圈', desc: 'd1', link: " + link + "}, message: {title: '友', desc: 'd2', link: " + link + "}";
        AppRun.execFromBridge(main, "Share", "onMenuShare", "[" + items + ", onEvent: {eventId: 'EV" + p + "', projectId: '" + p + "'}}, 'click']");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof MultipleShareDialog);
        sent(tap(CIRCLE), "圈", "d1", "/project/" + p);
        // With onEvent, its eventId and projectId are logged together with the tapped target.
        event("eventTo", "timeline", "eventId", "EV" + p, "projectId", p);
        AppRun.execFromBridge(main, "Share", "onMenuShare", "[" + items + "}, 'click']");
        sent(tap(FRIEND), "友", "d2", "/project/" + p);
        // Without onEvent, the logged event is H5_SHARE_FOLLOW, and the projectId still equals p,
        // which appears only in the link.
        event("eventTo", "message", "eventId", "H5_SHARE_FOLLOW", "projectId", p);

        // "auto": the host shows its share icon, which opens the sheet with that task.
        AppRun.page(main, URLPathManager.getInstance().getComBasePath(main) + "person/center");
        View icon = main.findViewById(R.id.imb_map);
        assertFalse(icon.isShown());
        AppRun.execFromBridge(main, "Share", "onMenuShare", "[{message: {title: '自动', desc: 'd3', link: 'http://h5.example/b'}}, 'auto']");
        assertTrue(icon.isShown());
        icon.performClick();
        // The icon must open a new sheet, not reopen the one captured earlier.
        assertTrue(ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog() instanceof MultipleShareDialog);
        sent(tap(FRIEND), "自动", "d3", "http://h5.example/b");
    }

    @Test
    public void projectShareSheet() throws Exception {
        MainNewActivity main = main();
        String p = id(), link = "http://h5.example/project/" + p;
        String args = "[{message: {title: '友', desc: 'm', link: '" + link + "'}, fission_timeline: {title: '裂变', desc: 'f', link: '" + link + "'},"
                + " qq: {title: 'QQ', desc: 'q', link: '" + link + "?qq', imgUrl: 'http://h5.example/i.png'}, inviteCard: {link: '#/card/" + p + "'},"
                + " qrcode: {link: '#/qr/" + p + "'}, copyLink: {link: '" + link + "'}, onEvent: {eventId: 'E', projectId: '" + p + "'}}, 'click']";
        // Buttons are listed in the order of the items in args: message, fission_timeline, qq,
        // inviteCard, qrcode, copyLink.
        int[] buttons = {R.id.wx_share, R.id.friends_liebian_share, R.id.qq_share, R.id.follow_share, R.id.er_code_share, R.id.lianjie_share};
        String[] loaded = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            // The sheet is opened again for each button.
            AppRun.execFromBridge(main, "ShareProject", "shareProject", args);
            assertTrue(ShadowDialog.getLatestDialog() instanceof MultipleShareDialogForProject);
            // Only the first two buttons send WeChat requests, and the fission item goes to the
            // timeline. The others are clicked, and the web view's last loaded URL is kept 50 ms
            // later; only the invite card and QR code entries are checked.
            if (i < 2) {
                sent(tap(buttons[i], i == 0 ? FRIEND : CIRCLE), i == 0 ? "友" : "裂变", i == 0 ? "m" : "f", link);
            } else {
                ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
                AppRun.idleFor(50);
                loaded[i] = shadowOf(AppRun.web(main)).getLastLoadedUrl();
            }
        }
        // Index 0 is this test's only QQ share, because setUp cleared the list.
        Bundle qq = Tencent.sharedToQQ.get(0);
        assertEquals("QQ", qq.getString("title"));
        assertEquals(link + "?qq", qq.getString("targetUrl"));
        assertEquals(URLPathManager.getInstance().getPathForInviteCard(main, "#/card/" + p), loaded[3]);
        assertEquals(URLPathManager.getInstance().getPathForErCode(main, "#/qr/" + p), loaded[4]);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已成功将工地链接复制到剪切板，快去粘贴吧！", ShadowToast.getTextOfLatestToast());
        // Each of the six buttons must log its own eventTo value under the same onEvent ids.
        for (String to : new String[]{"message", "timeline", "qqShare", "inviteCard", "qrCode", "copyLink"}) {
            event("eventTo", to, "eventId", "E", "projectId", p);
        }

        // the same sheet on a project page in a page host, as the project map opens it
        ProFileActivity host = Robolectric.buildActivity(ProFileActivity.class,
                new Intent(main, ProFileActivity.class).putExtra("projectId", p)).setup().get();
        AppRun.execFromBridge(host, "ShareProject", "shareProject", args);
        ShadowDialog.getLatestDialog().findViewById(R.id.qq_share).performClick();
        assertEquals(2, Tencent.sharedToQQ.size());
    }

    @Test
    public void savePageAsImage() throws Exception {
        // External storage is reported as mounted so the image can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the main screen went behind another screen and came back before the page asks
        MainNewActivity main = mainScreen().pause().stop().restart().start().resume().get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppRun.exec(main, "SharePage", "sharePage", "[]");
        // The latest alert dialog is compared with the one taken before the call, so only a dialog
        // from this save ends the wait.
        AppRun.waitFor("saved", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AppRun.idleFor(500);
        // Exactly one media-scan broadcast is sent, for the saved file.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
        assertEquals("保存图片成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        // The saved file's path is taken from the scan intent's data URI.
        File png = new File(scan.getData().getPath());
        assertEquals(Environment.getExternalStorageDirectory(), png.getParentFile());
        assertTrue(png.getName().endsWith(".png") && png.length() > 0);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), size);
        // Only the bounds are decoded. The image must be exactly the web view's measured width by
        // height.
        assertEquals(AppRun.web(main).getMeasuredWidth() + "x" + AppRun.web(main).getMeasuredHeight(),
                size.outWidth + "x" + size.outHeight);
    }

    @Test
    public void pageKindChoice() {
        ShareDialog dialog = new ShareDialog(RuntimeEnvironment.getApplication());
        // Every URL tested shares this file URL prefix.
        String b = "file:///data/app/com/app/app.html#/";
        // From these cases: a query is accepted only when it is one of the listed from values (or
        // project on a task), project/12 matches even after a leading segment, and task ids must
        // be numeric.
        for (String url : new String[]{"project/12", "project/12?from=create-project", "x/project/12?from=complete", "show/3",
                "show/3?from=edit-show", "show/3?from=create-complete-show", "company/profile/project/2/9", "company/profile/9",
                "project/invite/4", "events/1/2", "material/detail/5", "task/detail/5?project=1", "task/detail/5", "mart/goods/8"}) {
            assertTrue(url, dialog.canShare(b + url));
        }
        // Rejected: edit pages, lists, extra or missing path segments, other queries, and any page
        // not in the list above.
        for (String url : new String[]{"project/12/edit", "project/list", "project/12?from=edit", "show/3/edit",
                "company/profile/project/2/9/x", "events/1", "material/detail/5?x=1", "task/detail/x", "mart/goods/8?x=1", "person/center"}) {
            assertFalse(url, dialog.canShare(b + url));
        }
    }
}
