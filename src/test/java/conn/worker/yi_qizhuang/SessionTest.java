/*
 * Tests of how pages read the session and how it ends, run in Robolectric against the app's own
 * page plugins. Each test first calls loggedInMain, which sets ids and degrees on the User
 * singleton, marks it logged in and opens MainNewActivity. Plugins are then driven with
 * AppRun.exec from that screen or another one, and answer() reads a plugin's single OK result as
 * JSON. The Logout test runs the confirm dialog twice: cancel must leave the session as it was,
 * and confirm must end it.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import conn.worker.yi_qizhuang.activity.LoginPageWithWX;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.MyCompanyActivity;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.module.User;

/** Session facts for pages (Signin, PersonInfo, Version) and log out / go to sign-in (Logout, GotoSignIn). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The Robolectric application, used to resolve strings, the files directory and the package's
     * version name.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pagesReadTheSessionOfTheLoggedInUser() throws Exception {
        MainNewActivity main = loggedInMain("session-p1", "session-c1");

        JSONObject signin = answer(main, "Signin", "doSignin");
        assertEquals("session-p1", signin.getString("personId"));
        assertEquals("session-c1", signin.getString("top_companyId"));
        // "2" and "3" are the manager and member degrees that loggedInMain sets.
        assertEquals("2", signin.getString("top_managerDegree"));
        assertEquals("3", signin.getString("top_memberDegree"));
        // Only the suffix is checked: the files directory followed by app/com/app, where
        // StartupTest expects the unpacked page bundle to live.
        assertTrue(signin.getString("assetServer").endsWith(app.getFilesDir().getPath() + "/app/com/app"));

        JSONObject info = answer(main, "PersonInfo", "getInfo");
        assertEquals("Y", info.getString("isSignIn"));
        assertEquals("session-p1", info.getString("personId"));
        assertEquals("2", info.getString("managerDegree"));

        // The expected version is read from the package manager, so this assertion does not change
        // when the version does.
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(versionName, answer(main, "Version", "getVersion").getString("version"));
    }

    @Test
    public void exitAsksThenEndsTheSessionPushAndImAndClosesTheScreens() throws Exception {
        MainNewActivity main = loggedInMain("session-p2", "session-c2");
        Activity other = Robolectric.buildActivity(MyCompanyActivity.class,
                new Intent(app, MyCompanyActivity.class)).setup().get();
        // IM and push must both hold the session before exit; without these checks, the later null
        // and empty assertions could pass without logout doing anything.
        IMManager.getInstance(app).login("session-p2", null);
        AppRun.idleFor(100);
        assertNotNull(JMessageClient.getMyInfo());
        assertEquals("session-p2", JPushInterface.getAlias());

        // The first exit only opens the confirm dialog. Tapping cancel must keep the user logged
        // in and the screen open.
        AppRun.exec(main, "Logout", "exit", "[]");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_exit),
                ((TextView) confirm.findViewById(R.id.comfirm_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.comfirm_dialog_cancel).performClick();
        assertTrue(User.getInstance().isLogin());
        assertFalse(main.isFinishing());

        AppRun.exec(main, "Logout", "exit", "[]");
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_dialog_comfirm).performClick();
        // Lets the asynchronous teardown run before its results are checked.
        AppRun.idleFor(100);
        assertFalse(User.getInstance().isLogin());
        // An empty alias is how the push alias is cleared, so after logout it reads back as "".
        assertEquals("", JPushInterface.getAlias());
        assertTrue(JPushInterface.isPushStopped(app));
        assertNull(JMessageClient.getMyInfo());
        assertTrue(main.isFinishing());
        // The second screen finishing shows that exit closes every open screen, not only the one
        // that asked.
        assertTrue(other.isFinishing());
        assertEquals("N", answer(main, "PersonInfo", "getInfo").getString("isSignIn"));
        // Re-initialising User from storage checks that the logout was saved, not only changed in
        // memory.
        User.getInstance().init(app);
        assertFalse(User.getInstance().isLogin());
    }

    @Test
    public void gotoSignInOpensTheLoginLandingAndClosesTheOthers() throws Exception {
        MainNewActivity main = loggedInMain("session-p3", "session-c3");
        Activity host = Robolectric.buildActivity(MyCompanyActivity.class,
                new Intent(app, MyCompanyActivity.class)).setup().get();
        // Takes one pending started intent off the queue before the call.
        AppRun.nextStarted();
        // The argument is a JSON array whose only element is an array holding one path string.
        AppRun.exec(host, "GotoSignIn", "gotoSignIn", "[[\"back/here\"]]");
        assertTrue(host.isFinishing());
        assertTrue(main.isFinishing());
        LoginPageWithWX login = AppRun.next(LoginPageWithWX.class);
        assertFalse(login.isFinishing());
    }

    /** A user with a company, logged in as UniqueCompany does it, and the main screen then opened. */
    private MainNewActivity loggedInMain(String personId, String companyId) throws Exception {
        // The backend is set up before any user state is written or the activity is built.
        AppRun.server();
        User.getInstance().mUserEntity.setPersonId(personId);
        User.getInstance().mUserEntity.setCompanyId(companyId);
        User.getInstance().mUserEntity.setManagerDegree("2");
        User.getInstance().mUserEntity.setMemberDegree("3");
        // setLogin comes after the entity fields are filled, so the main screen opens as a user
        // with a company.
        User.getInstance().setLogin();
        return Robolectric.buildActivity(MainNewActivity.class, new Intent(app, MainNewActivity.class)).setup().get();
    }

    private static JSONObject answer(Activity host, String service, String action) throws Exception {
        List<PluginResult> results = AppRun.exec(host, service, action, "[]");
        // A page action here must answer exactly once.
        assertEquals(1, results.size());
        // getStatus returns an int, so it is compared with the ordinal of OK.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        return new JSONObject(results.get(0).getMessage());
    }
}
