/*
 * Tests of the launch chain: IndexActivity receives a deep link, GuideActivity starts
 * UpdateActivity, and UpdateActivity compares the app and page-bundle versions with the backend's
 * before moving on. The next screen is MainNewActivity for a user with a company and
 * LoginPageWithWX otherwise. Tests set the backend versions with setVersions, and the @After
 * method restores 1.0, 1.0, 1.0.1, so one test's versions never reach the next. Because the update
 * screen moves on asynchronously, awaitNextScreen polls until a start is pending before
 * AppRun.next takes it.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import conn.worker.yi_qizhuang.activity.GuideActivity;
import conn.worker.yi_qizhuang.activity.IndexActivity;
import conn.worker.yi_qizhuang.activity.LoginPageWithWX;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.UpdateActivity;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;
import server.Backend;

/** Start (splash, deep link, guide, update check, landing) and the update check's branches. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The Robolectric application, used for strings, the files directory and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void serverDefaults() throws Exception {
        AppRun.server().setVersions("1.0", "1.0", "1.0.1");
    }

    @Test
    public void startOpensTheSavedLinkOnceOnTheMainScreenOfAUserWithACompany() throws Exception {
        AppRun.server();
        User.getInstance().mUserEntity.setPersonId("startup-p1");
        User.getInstance().mUserEntity.setCompanyId("startup-c1");
        User.getInstance().setLogin();
        // The link is saved at launch. The chain then runs through the guide and update screens
        // before the main screen opens it.
        launch("yiqizhuangworker://project/12");
        AppRun.idleFor(1000);
        AppRun.next(GuideActivity.class);
        AppRun.next(UpdateActivity.class);
        awaitNextScreen();
        MainNewActivity main = AppRun.next(MainNewActivity.class);
        String comBase = URLPathManager.getInstance().getComBasePath(main);
        // The deep link's path is loaded under the main page base.
        assertEquals(comBase + "project/12", shadowOf(AppRun.web(main)).getLastLoadedUrl());

        // A second main screen loads worker/index, so the saved link is used only once.
        MainNewActivity again = Robolectric.buildActivity(MainNewActivity.class,
                new Intent(app, MainNewActivity.class)).setup().get();
        assertEquals(comBase + "worker/index", shadowOf(AppRun.web(again)).getLastLoadedUrl());
    }

    @Test
    public void martLinksOpenInTheMartBundleAndMerchantLinksAreDropped() {
        launch("yiqizhuangworker://mart/goods/5");
        // mart links resolve under the mart base path instead of the main one.
        assertEquals(URLPathManager.getInstance().getMartBasePath(app) + "mart/goods/5",
                URLPathManager.getInstance().getUrltoBeLoaded(app));
        launch("yiqizhuangworker://merchant/3");
        // A merchant link leaves nothing to load.
        assertNull(URLPathManager.getInstance().getUrltoBeLoaded(app));
    }

    @Test
    public void newH5BundleIsDownloadedAndUnpackedThenNothingNewGoesStraightOn() throws Exception {
        Backend server = AppRun.server();
        server.setVersions("1.0", "1.0", "3.2.1");
        // "0.0" is the page-bundle version before any bundle has been unpacked.
        assertEquals("0.0", YiQiZhuangApi.getH5Version(app));

        UpdateActivity update = startUpdate();
        awaitNextScreen();
        assertEquals(View.VISIBLE, update.findViewById(R.id.container_progress).getVisibility());
        // The progress bar is shown and full: the bundle was downloaded before the next screen
        // started.
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.prg_progress)).getProgress());
        // The bundle is unpacked under files/app/com/app, the path SessionTest expects in
        // assetServer.
        assertTrue(new File(app.getFilesDir(), "app/com/app/app.html").isFile());
        assertEquals("3.2.1", YiQiZhuangApi.getH5Version(app));
        // No user is logged in, so the landing is sign-in.
        AppRun.next(LoginPageWithWX.class);

        server.setVersions("1.0", "1.0", "3.2.2");
        startUpdate();
        awaitNextScreen();
        assertEquals("3.2.2", YiQiZhuangApi.getH5Version(app));
        // After a second update, files also exist under app_back.
        assertTrue(new File(app.getFilesDir(), "app_back/com/app/h5v.js").isFile());
        AppRun.next(LoginPageWithWX.class);

        // nothing new: straight on; a signed-in user who has not chosen a company lands on sign-in too
        User.getInstance().mUserEntity.setPersonId("startup-p2");
        User.getInstance().setLogin();
        update = startUpdate();
        awaitNextScreen();
        // With the bundle version unchanged, no progress is shown.
        assertEquals(View.INVISIBLE, update.findViewById(R.id.container_progress).getVisibility());
        AppRun.next(LoginPageWithWX.class);
    }

    @Test
    public void appUpdateNoticesForceOrOfferLater() throws Exception {
        Backend server = AppRun.server();
        // With the first two versions at 2.0 the update is forced: the notice has no later button.
        server.setVersions("2.0", "2.0", "1.0.1");
        UpdateActivity update = startUpdate();
        AppRun.waitFor("force notice", () -> notice(update).isShown());
        assertEquals(app.getString(R.string.update_notice), notice(update).getText().toString());
        assertEquals(View.INVISIBLE, update.findViewById(R.id.btn_later).getVisibility());
        update.findViewById(R.id.btn_now).performClick();
        Intent browser = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // "Now" opens the browser on an https .apk link.
        assertTrue(browser.getDataString().startsWith("https://") && browser.getDataString().endsWith(".apk"));
        AppRun.idleFor(2000);
        // After two seconds nothing else has been started, so a forced update does not continue to
        // the app.
        assertNull(AppRun.nextStarted());

        // The bundle version is set to the installed one, so only the app version differs and the
        // offer is optional.
        server.setVersions("1.1", "1.0", YiQiZhuangApi.getH5Version(app));
        UpdateActivity offer = startUpdate();
        AppRun.waitFor("optional notice", () -> notice(offer).isShown());
        assertEquals(app.getString(R.string.promotion_update_notice), notice(offer).getText().toString());
        // "Later" continues to the next screen.
        offer.findViewById(R.id.btn_later).performClick();
        awaitNextScreen();
        AppRun.next(LoginPageWithWX.class);

        // A later start with the same versions shows no notice, so the offer is not repeated after
        // "later".
        UpdateActivity once = startUpdate();
        awaitNextScreen();
        assertFalse(notice(once).isShown());
        AppRun.next(LoginPageWithWX.class);
    }

    @Test
    public void offlineOffersTheNetworkSettings() throws Exception {
        AppRun.server();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes UpdateActivity show the network settings dialog instead of
        // checking versions.
        shadowOf(cm).setActiveNetworkInfo(null);
        startUpdate();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_dialog_msg);
        assertEquals(app.getString(R.string.network_setting), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_dialog_comfirm).performClick();
        // Confirming opens the wireless settings, and the chain still moves on to sign-in.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, AppRun.nextStarted().getAction());
        awaitNextScreen();
        AppRun.next(LoginPageWithWX.class);
    }

    /** The launcher opened by a link. */
    private static void launch(String link) {
        // Only setup is run and the activity is not kept; the tests read the saved URL through
        // URLPathManager.
        Robolectric.buildActivity(IndexActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    /** The update screen as GuideActivity starts it. */
    private UpdateActivity startUpdate() {
        // Building GuideActivity queues UpdateActivity, which AppRun.next then returns.
        Robolectric.buildActivity(GuideActivity.class).setup();
        return AppRun.next(UpdateActivity.class);
    }

    private void awaitNextScreen() throws InterruptedException {
        // Peeking leaves the started intent in place, so AppRun.next can still take it.
        AppRun.waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
    }

    private static TextView notice(UpdateActivity update) {
        return (TextView) update.findViewById(R.id.tv_notice);
    }
}
