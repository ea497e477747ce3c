package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import conn.worker.yi_qizhuang.util.Constant;
import server.Backend;

/**
 * What a run needs around the app: the backend replacement on the address Constant points at, the
 * main looper, the screens the app starts (created as the system would), the web view's page reports
 * and plugin calls through Cordova's PluginManager, and screenshots.
 */
public final class AppRun {

    /**
     * Started once and then shared by every test in the same JVM, so data one test puts on the
     * server stays there for later tests.
     */
    private static Backend backend;

    private AppRun() {
    }

    public static Backend server() throws Exception {
        if (backend == null) {
            // The port is whatever follows the last ':' in Constant.BASE, so a base ending in
            // ":8080" listens on 8080; any text after the port makes parseInt throw.
            backend = Backend.start(Integer.parseInt(Constant.BASE.substring(Constant.BASE.lastIndexOf(':') + 1)));
        }
        return backend;
    }

    /** Runs the main looper until the condition holds; answers from the server come on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds with a 15 ms sleep each, about 15 s of waiting before it gives up.
        for (int i = 0; i < 1000; i++) {
            // Idling first lets the main looper run callbacks that other threads posted, before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(15);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app started last, created and resumed as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextStarted();
        assertNotNull("no screen was started", intent);
        // Fails when the last started screen is of another class, not only when none was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static SystemWebView web(Activity host) {
        // Fails with a cast error if the view with id 100 is not a SystemWebView.
        return (SystemWebView) host.findViewById(100);
    }

    /** The web view reports a page, as it does when the page has loaded. */
    public static void page(Activity host, String url) {
        WebView view = web(host);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Started comes before finished, the order a real load reports them in.
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page's script calls a plugin; returns what the plugin sends back to the page. */
    public static List<PluginResult> exec(Activity host, String service, String action, String args) throws Exception {
        final List<PluginResult> results = new ArrayList<PluginResult>();
        SystemWebView view = web(host);
        // Every result the plugin sends is kept in order, including several for one call.
        CallbackContext callback = new CallbackContext(service + action, view.getCordovaWebView()) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        boolean handled = view.getCordovaWebView().getPluginManager().getPlugin(service)
                .execute(action, new JSONArray(args), callback);
        // A plugin that refuses the action still leaves one INVALID_ACTION entry, so callers
        // always see an answer.
        if (!handled) {
            results.add(new PluginResult(PluginResult.Status.INVALID_ACTION));
        }
        // Idling is only allowed from the main thread; execFromBridge idles after it joins
        // instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    /** The same call made as a page's script makes it: on the web view's bridge thread, not the UI thread. */
    public static List<PluginResult> execFromBridge(Activity host, String service, String action, String args) throws Exception {
        final List<List<PluginResult>> answer = new ArrayList<List<PluginResult>>();
        final Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                answer.add(exec(host, service, action, args));
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        // After join, the values the bridge thread wrote to answer and failure are visible here.
        bridge.join();
        if (failure[0] != null) {
            throw new AssertionError("the plugin call failed on the bridge thread", failure[0]);
        }
        // Runs whatever the plugin posted to the UI thread during the call.
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get(0);
    }

    /** The texts a person sees on the screen. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Hidden views add nothing, and neither do their children, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws the screen into target/screens/NAME.png. */
    public static File shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a size of 0, so a decor view that was never laid out gives a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The directory is relative to the working directory of the test run.
        file.getParentFile().mkdirs();
        // The stream is left open if compress throws.
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
