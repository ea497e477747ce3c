/*
 * Robolectric tests that run the real sign-in screens against the in-process Backend from AppRun.
 * WeChat answers are fed in through WXEntryActivity, and results are read from the backend's
 * records, the next started activity, the share_data preferences, the IM user and the push state.
 * Each test builds its own screens. setUp clears the recorded WeChat requests and resets the IM
 * server, and serial gives every test fresh phone numbers and codes, so records left by earlier
 * tests do not match. Helpers at the end drive views by id and idle the main looper after each
 * click, so that handlers and callbacks run.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.IMServer;
import cn.jpush.im.android.api.JMessageClient;
import conn.worker.yi_qizhuang.activity.BindPhoneActivity;
import conn.worker.yi_qizhuang.activity.GuideActivity;
import conn.worker.yi_qizhuang.activity.IndexActivity;
import conn.worker.yi_qizhuang.activity.InfoActivity;
import conn.worker.yi_qizhuang.activity.LoginPage;
import conn.worker.yi_qizhuang.activity.LoginPageWithPhone;
import conn.worker.yi_qizhuang.activity.LoginPageWithWX;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.MainownerApplication;
import conn.worker.yi_qizhuang.activity.RegisterActivity;
import conn.worker.yi_qizhuang.activity.UpdateActivity;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.wxapi.WXEntryActivity;
import server.Backend;

/** Sign-in: WeChat, phone + SMS, password, register, bind phone, choose company. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Seeded from the clock and only ever incremented, so phone numbers and WeChat codes differ
     * between tests and between runs; both phone() and weChatGrants take from it.
     */
    private static long serial = System.nanoTime() % 10000000L;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.server();
        // lastRequest must only see requests made by this test.
        WXAPIFactory.sentRequests.clear();
        IMServer.reset();
    }

    @Test
    public void weChatLoginOfNewPersonGoesToBindPhone() throws Exception {
        ActivityController<LoginPageWithWX> login = Robolectric.buildActivity(LoginPageWithWX.class).setup();
        click(login.get(), R.id.login_weixin_text);
        weChatGrants(login);
        waitForStart();
        BindPhoneActivity bind = AppRun.next(BindPhoneActivity.class);
        // After the grant, the signed-in person's record must have an openid and an empty
        // telephone, and the app must route to the phone-binding page.
        Map<String, Object> person = find("person", "personId", User.getInstance().getPersonId());
        assertFalse(person.get("openid").toString().isEmpty());
        assertEquals("", person.get("telephone"));
        // The IM user name is the personId behind a fixed prefix, which shows that the IM login
        // used the new person.
        assertEquals("timon" + person.get("personId"), JMessageClient.getMyInfo().getUserName());
        assertTrue(AppRun.web(bind).getUrl().endsWith("person/profile/bindTelephone"));
    }

    @Test
    public void phoneLoginWithCodeGoesToCompanyChoice() throws Exception {
        // The prefix 199 instead of 138 keeps this number apart from those phone() gives; the
        // person is stored already linked to WeChat through its openid.
        String phone = "199" + phone().substring(3);
        putPerson(phone, "openid", "o" + phone);
        LoginPageWithPhone page = Robolectric.buildActivity(LoginPageWithPhone.class).setup().get();
        type(page, R.id.login_password, requestCode(page, phone));
        click(page, R.id.login_login);
        waitForStart();
        // Because the person is already linked, no WeChat step comes between the code login and
        // the company choice screen, unlike in the next test.
        AppRun.next(InfoActivity.class);
        assertEquals(phone, User.getInstance().getPersonId());
        assertEquals("timon" + phone, JMessageClient.getMyInfo().getUserName());
        // A minute of scheduler time ends the resend countdown, after which the button is usable
        // again with its retry label.
        AppRun.idleFor(60000);
        assertTrue(page.findViewById(R.id.btn_djs).isEnabled());
        assertEquals("重新获取验证码", text(page, R.id.btn_djs));
    }

    @Test
    public void phoneNotLinkedToWeChatLinksThroughWeChat() throws Exception {
        // This phone has no backend record, so after the code login the app asks WeChat to sign in
        // and links the two.
        String phone = phone();
        ActivityController<LoginPageWithPhone> page = Robolectric.buildActivity(LoginPageWithPhone.class).setup();
        type(page.get(), R.id.login_password, requestCode(page.get(), phone));
        click(page.get(), R.id.login_login);
        // The WeChat request goes out only after the server answers, so the test waits for it
        // instead of reading it at once.
        AppRun.waitFor("WeChat sign-in", () -> WXAPIFactory.lastRequest() != null);
        weChatGrants(page);
        waitForStart();
        AppRun.next(InfoActivity.class);
        // The record found by phone is the signed-in person and now carries an openid.
        Map<String, Object> person = find("person", "telephone", phone);
        assertEquals(person.get("personId"), User.getInstance().getPersonId());
        assertFalse(person.get("openid").toString().isEmpty());
    }

    @Test
    public void passwordLoginOpensMainWithSession() throws Exception {
        // The prefix 166 and the extra fields give a person with a password, degrees and a
        // company, so the session must hold c plus the phone as companyId and 2 as managerDegree.
        String phone = "166" + phone().substring(3);
        putPerson(phone, "password", "pw", "memberDegree", "1", "managerDegree", "2", "companyId", "c" + phone);
        LoginPage page = loginPage();
        type(page, R.id.login_account, phone);
        type(page, R.id.login_password, "pw");
        click(page, R.id.login_login);
        assertSessionAndMain(phone, "c" + phone, "2");
        // The login page closes itself after starting the main screen.
        assertTrue(page.isFinishing());
        restartStartsOnMain();
    }

    @Test
    public void registerOpensMainWithSession() throws Exception {
        click(loginPage(), R.id.btn_go);
        RegisterActivity page = AppRun.next(RegisterActivity.class);
        String phone = phone();
        // registerCode fills in the account field and returns the code the backend issued for it.
        type(page, R.id.register_validate_code, registerCode(page, phone));
        type(page, R.id.register_nikename, "小王");
        type(page, R.id.register_password, "pw");
        click(page, R.id.register_register);
        // Registration answers asynchronously, so the record appears only once the server has
        // stored it.
        AppRun.waitFor("account", () -> find("person", "telephone", phone) != null);
        Map<String, Object> person = find("person", "telephone", phone);
        assertEquals("小王", person.get("nickName"));
        // A new account gets companyId 1 and an empty managerDegree in the saved session.
        assertSessionAndMain(person.get("personId").toString(), "1", "");
        restartStartsOnMain();
    }

    @Test
    public void bindPhoneResultOpensCompanyChoice() throws Exception {
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // The bridge call with result 0 must start nothing; only result 1 moves on to the company
        // choice and closes the binding screen.
        AppRun.exec(bind, "SendBindTelResult", "sendBindTelResult", "[{\"result\":\"0\"}]");
        assertNull(AppRun.nextStarted());
        AppRun.exec(bind, "SendBindTelResult", "sendBindTelResult", "[{\"result\":\"1\"}]");
        AppRun.next(InfoActivity.class);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void chosenCompanySavesSessionAndPushAlias() throws Exception {
        final String phone = phone();
        User.getInstance().mUserEntity.setPersonId(phone);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // With only a personId set, the screen loads the company list page into its web view.
        assertTrue(AppRun.web(info).getUrl().endsWith("company/list/mine"));
        // The page's callback picks a single company, whose id and degree must end up in the
        // session.
        AppRun.exec(info, "UniqueCompany", "uniqueCompany", "[{\"top_companyId\":\"c8\",\"top_managerDegree\":\"3\"}]");
        assertSessionAndMain(phone, "c8", "3");
        assertTrue(info.isFinishing());
        // The push alias is the personId and push is running; the alias report reaches the backend
        // asynchronously, hence the wait.
        assertEquals(phone, JPushInterface.getAlias());
        assertFalse(JPushInterface.isPushStopped(info));
        AppRun.waitFor("jpush report", () -> find("jpush", "personId", phone) != null);
    }

    @Test
    public void passwordLoginRejectsBadFormAndWrongPassword() throws Exception {
        String phone = phone();
        putPerson(phone, "password", "right");
        LoginPage page = loginPage();
        // Local checks answer within the click, so submitLogin can read the notice right away, and
        // each case replaces the previous text.
        assertEquals("账号不能为空", submitLogin(page, "", "x"));
        assertEquals("密码不能为空", submitLogin(page, phone, ""));
        // A number with this prefix fails the screen's format check before any request is made.
        assertEquals("账号格式不正确", submitLogin(page, "14812345678", "x"));
        submitLogin(page, phone, "wrong");
        AppRun.waitFor("error notice", () -> "用户名或密码错误".equals(text(page, R.id.login_error_notice)));
        assertTrue(page.findViewById(R.id.login_error_notice).isShown());
        assertNull(AppRun.nextStarted());
        assertFalse(User.getInstance().isLogin());

        // This time the password is right but the degree request fails: a toast appears, the wait
        // dialog is closed and no next screen starts.
        backend.failNext("/user/authDegree");
        submitLogin(page, phone, "right");
        AppRun.waitFor("failure toast", () -> "失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppRun.nextStarted());
    }

    @Test
    public void weChatLoginFailsWhenTheTokenRequestFails() throws Exception {
        ActivityController<LoginPageWithWX> login = Robolectric.buildActivity(LoginPageWithWX.class).setup();
        click(login.get(), R.id.login_weixin_text);
        // The token request that follows the grant fails, so the app shows a toast and stays where
        // it is.
        backend.failNext("/sns/oauth2/access_token");
        weChatGrants(login);
        AppRun.waitFor("failure toast", () -> "失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppRun.nextStarted());

        // the person lookup answers without a person: no session, push stays off
        int toasts = ShadowToast.shownToastCount();
        backend.answerNext("/user/personInfo", "{}");
        click(login.get(), R.id.login_weixin_text);
        weChatGrants(login);
        // Counting toasts first tells the second failure apart from the first, which has the same
        // text.
        AppRun.waitFor("second failure toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("失败了", ShadowToast.getTextOfLatestToast());
        // Push stays stopped when the person lookup comes back without a person.
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
        assertNull(AppRun.nextStarted());
    }

    @Test
    public void codesRejectedWhenWrongExpiredUsedOrEmpty() throws Exception {
        // register: empty fields, then the server's wrong (1), expired (2) and used account (-6)
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.register_get_code);
        assertEquals("账号不能为空", text(reg, R.id.error_error_notice));
        String code = registerCode(reg, phone());
        type(reg, R.id.register_password, "pw");
        click(reg, R.id.register_register);
        assertEquals("验证码不能为空", text(reg, R.id.error_error_notice));
        // A wrong code is typed now, but the empty nickname is reported first; once the nickname
        // is filled, the server refuses the code as wrong.
        type(reg, R.id.register_validate_code, code + "9");
        click(reg, R.id.register_register);
        assertEquals("昵称不能为空", text(reg, R.id.error_error_notice));
        type(reg, R.id.register_nikename, "n");
        registerFails(reg, "验证码错误");
        // Six minutes on the backend clock make the correct code count as expired.
        backend.advanceClock(6 * 60 * 1000L);
        type(reg, R.id.register_validate_code, code);
        registerFails(reg, "验证码已过期");
        String used = phone();
        // Storing a person with this number makes the server reject it as already registered.
        putPerson(used);
        type(reg, R.id.register_account, used);
        registerFails(reg, "该手机号已注册");

        // phone login: local checks, then the server's "0" blank, "1" wrong, "2" expired
        LoginPageWithPhone page = Robolectric.buildActivity(LoginPageWithPhone.class).setup().get();
        click(page, R.id.btn_djs);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Eleven digits that still fail the format check; on this screen the error comes as a
        // toast rather than as notice text.
        type(page, R.id.login_phone, "12345678901");
        click(page, R.id.login_login);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(page, R.id.login_phone, phone());
        click(page, R.id.login_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        code = requestCode(page, text(page, R.id.login_phone));
        // A single space passes the screen's own empty check and reaches the server, which answers
        // that a field is blank.
        phoneLoginFails(page, " ", "手机号或验证码为空");
        phoneLoginFails(page, code + "9", "验证码错误");
        backend.advanceClock(6 * 60 * 1000L);
        phoneLoginFails(page, code, "验证码已过期");
        // None of the failures may open a screen.
        assertNull(AppRun.nextStarted());
    }

    /** WeChat grants the sign-in the screen asked for, and the screen comes back to the front. */
    private void weChatGrants(ActivityController<? extends Activity> screen) throws Exception {
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.lastRequest();
        assertEquals("snsapi_userinfo", req.scope);
        // Stopping the screen mimics WeChat covering it; restart and resume then let onResume pick
        // up Constant.CODE.
        screen.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // A fresh code every time, so no code handed to the backend is ever reused.
        resp.code = "code" + (serial++);
        // The reply echoes the request's state, as WeChat's own reply would.
        resp.state = req.state;
        Intent answer = WXAPIFactory.toIntent(RuntimeEnvironment.getApplication(), resp);
        // WXEntryActivity must store the code and close at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals(resp.code, Constant.CODE);
        screen.restart().resume();
    }

    private String requestCode(LoginPageWithPhone page, String phone) throws Exception {
        type(page, R.id.login_phone, phone);
        click(page, R.id.btn_djs);
        // The countdown label shows that the request went through; only after that has the backend
        // issued a code.
        AppRun.waitFor("countdown", () -> text(page, R.id.btn_djs).endsWith("秒后可重新发送"));
        return backend.lastCode(phone);
    }

    private String registerCode(RegisterActivity page, String phone) throws Exception {
        type(page, R.id.register_account, phone);
        click(page, R.id.register_get_code);
        AppRun.waitFor("countdown", () -> {
            // Each check advances one second of scheduler time, so the countdown tick that changes
            // the label can run.
            AppRun.idleFor(1000);
            return text(page, R.id.register_get_code).startsWith("重新获取(");
        });
        return backend.lastCode(phone);
    }

    private void registerFails(RegisterActivity reg, String error) throws Exception {
        click(reg, R.id.register_register);
        // Waits for both the error text and the re-enabled button, so the request has finished
        // before the test goes on.
        AppRun.waitFor(error, () -> error.equals(text(reg, R.id.error_error_notice))
                && reg.findViewById(R.id.register_register).isEnabled());
        assertNull(AppRun.nextStarted());
    }

    private void phoneLoginFails(LoginPageWithPhone page, String code, String toast) throws Exception {
        type(page, R.id.login_password, code);
        click(page, R.id.login_login);
        AppRun.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String submitLogin(LoginPage page, String account, String password) {
        type(page, R.id.login_account, account);
        type(page, R.id.login_password, password);
        click(page, R.id.login_login);
        // The notice is read at once, so only synchronous local checks show up here; server
        // answers need a wait.
        return text(page, R.id.login_error_notice);
    }

    private LoginPage loginPage() {
        // Reached the way a user would reach it, through the account link on the WeChat screen.
        click(Robolectric.buildActivity(LoginPageWithWX.class).setup().get(), R.id.login_account_text);
        return AppRun.next(LoginPage.class);
    }

    private void assertSessionAndMain(String personId, String companyId, String managerDegree) throws Exception {
        waitForStart();
        assertEquals(MainNewActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertTrue(User.getInstance().isLogin());
        assertEquals(personId, User.getInstance().getPersonId());
        // share_data opened in private mode is SPUtils' file, so this reads what the app saved.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("share_data", 0);
        assertTrue(prefs.getBoolean("isLogin", false));
        assertEquals(personId, prefs.getString("personId", null));
        assertEquals(companyId, prefs.getString("companyId", null));
        assertEquals(managerDegree, prefs.getString("managerDegree", null));
    }

    /** The app starts again over the saved state: the Application, then splash, guide and update. */
    private static void restartStartsOnMain() throws Exception {
        // Runs any pending work first, then the Application setup again, as on a cold start.
        AppRun.idleFor(0);
        ((MainownerApplication) RuntimeEnvironment.getApplication()).onCreate();
        Robolectric.buildActivity(IndexActivity.class).setup();
        // The splash screen moves on after a delay, and one second of idle time lets it do so.
        AppRun.idleFor(1000);
        AppRun.next(GuideActivity.class);
        AppRun.next(UpdateActivity.class);
        waitForStart();
        AppRun.next(MainNewActivity.class);
        // The IM login is restored from the saved personId.
        assertEquals("timon" + User.getInstance().getPersonId(), JMessageClient.getMyInfo().getUserName());
    }

    private static void waitForStart() throws Exception {
        // Waits until the app has started another activity; peeking leaves that activity for the
        // following check.
        AppRun.waitFor("next screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private Map<String, Object> find(String kind, String field, String value) {
        for (Map<String, Object> r : backend.list(kind)) {
            // String.valueOf compares numbers and nulls as text. The first matching record is
            // returned, or null when none matches, and value must not be null.
            if (value.equals(String.valueOf(r.get(field)))) {
                return r;
            }
        }
        return null;
    }

    private static String phone() {
        // Zero-padded to eight digits after 138: serial 1234567 gives 13801234567.
        return String.format("138%08d", (serial++) % 100000000L);
    }

    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        // Idling lets the handlers posted by the click run before the test checks anything.
        AppRun.idleFor(0);
    }

    private static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void putPerson(String phone, String... more) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("personId", phone);
        m.put("telephone", phone);
        // Extra fields come as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2) {
            m.put(more[i], more[i + 1]);
        }
        backend.put("person", m);
    }
}
