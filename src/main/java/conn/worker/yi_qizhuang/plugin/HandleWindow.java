/*
 * Handles window navigation from the page. "close" either closes the current activity through
 * ActivityManager or broadcasts a "mainpage" intent, and "back" simulates a Back key press on the
 * host activity.
 */
package conn.worker.yi_qizhuang.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import conn.worker.yi_qizhuang.activity.ActivityManager;
import conn.worker.yi_qizhuang.util.L;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 关闭当前窗口。
 */
public class HandleWindow extends CordovaPlugin {

	public static final String ACTION_CLOSE = "close";
	public static final String ACTION_BACK = "back";
	
	/**
	 * These are the accepted values of the first argument to "close".
	 */
	public static final int OPT_CLOSE = 1, OPT_BACK = 2;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		L.d("handlewindow: " + action);
		if (action.equals(ACTION_CLOSE)) {
			// A missing or non-numeric option defaults to OPT_BACK.
			int opt = args.optInt(0, OPT_BACK);
			L.d("opt: " + opt);
			// For example, [1] closes the activity, [2] or [] sends the broadcast, and any other
			// number such as [3] does nothing.
			if (opt == OPT_CLOSE) {
				ActivityManager.getActivityManager().closeActivity(cordova.getActivity());
			} else if (opt == OPT_BACK) {
				cordova.getActivity().sendBroadcast(new Intent("mainpage"));
			}
		} else if (action.equals(ACTION_BACK)) {
			// 当前页面所在的窗口按返回键处理
			final Activity activity = cordova.getActivity();
			// Cordova does not call execute on the UI thread, so the key event is posted to it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only an ACTION_DOWN event is dispatched.
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			});
		}

		// Every action, including unknown ones, returns true, and no callback result is sent.
		return true;
	}

}
