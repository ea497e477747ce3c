/*
 * Opens native screens from the web page. The first argument is tested against two patterns
 * anchored at its end: "/message/center" reopens MainNewActivity at the message center URL, and
 * "/message/appoint" starts BookListActivity. The message-center check runs first, and an argument
 * that matches neither is ignored.
 */
package conn.worker.yi_qizhuang.plugin;

import android.app.Activity;
import android.content.Intent;

import conn.worker.yi_qizhuang.activity.BookListActivity;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.module.URLPathManager;

import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * web打开app页面
 */
public class WebOpenAppPage extends CordovaPlugin {
    public static final String ACTION_OPEN = "webOpenAppPage";

    private static final Pattern pMsgCenter = Pattern.compile("/message/center$"); // 消息中心界面

    private static final Pattern pBookList = Pattern.compile("/message/appoint$"); // 预约量房界面

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals(ACTION_OPEN)) {
            // 检查参数，跳转到对应的页面
            if (args != null && args.length() != 0 && pMsgCenter.matcher(args.getString(0)).find()) {
                // find() with the $ anchor only needs the string to end with the path, so
                // "a/b/message/center" matches while "/message/center?x=1" does not.
                gotoMsgCenterPage(cordova.getActivity());
            } else if (args != null && args.length() != 0 && pBookList.matcher(args.getString(0)).find()) {
                gotoBookListPage(cordova.getActivity());
            }

        }
        return true;
    }

    /**
     * 跳转到消息中心
     */
    private void gotoMsgCenterPage(Activity activity) {
        Intent intent = new Intent(activity, MainNewActivity.class);
        // If MainNewActivity is already in the task, the activities above it are cleared instead
        // of another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", URLPathManager.getInstance().getPathMsgCenter(activity));
        activity.startActivity(intent);
    }

    /**
     * 跳转到预约量房界面
     *
     * @param activity
     */
    private void gotoBookListPage(Activity activity) {
        Intent intent = BookListActivity.getStartIntent(activity, false);
        activity.startActivity(intent);
    }

}
