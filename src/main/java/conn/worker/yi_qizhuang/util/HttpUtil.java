package conn.worker.yi_qizhuang.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One shared asynchronous HTTP client for the whole app. URLs are passed complete (server
 * endpoints from Constant as well as outside addresses), nothing is prefixed. Requests made with a
 * Context are tagged with it, so cancelAllRequests(Context) can drop them.
 */
public class HttpUtil {

    /**
     * Static and shared, so any setting changed on this client applies to every request in the
     * app.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Untagged: cancelAllRequests(Context) cannot reach requests started without a context.
     */
    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(url, params, handler);
    }

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, params, handler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(context, url, params, handler);
    }

    /**
     * Cancels every request started with this context, interrupting those already running.
     */
    public static void cancelAllRequests(Context context) {
        client.cancelRequests(context, true);
    }
}
