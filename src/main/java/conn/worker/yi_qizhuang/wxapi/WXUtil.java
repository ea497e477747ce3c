package conn.worker.yi_qizhuang.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * WeChat helpers shared by the login, share and pay code.
 */
public class WXUtil {

    /** The app's WeChat app id, the same literal ShareDialog and the ShareEntry* code register. */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * False, with a toast, when WeChat is not installed.
     */
    public static boolean checkWX(IWXAPI api, Context context) {
        // Checks installation only; the installed version is not looked at.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * A request tag: the type followed by the current time in milliseconds, e.g.
     * "webpage1700000000000".
     */
    public static String buildTransaction(String type) {
        // Two calls in the same millisecond give the same tag.
        return type + System.currentTimeMillis();
    }
}
