/*
 * For the "gotoSignIn" action, starts the LoginPageWithWX screen with an optional return URL as
 * the "url" extra, then calls ActivityManager.exitApp on the current activity.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;

import conn.worker.yi_qizhuang.activity.ActivityManager;
import conn.worker.yi_qizhuang.activity.LoginPageWithWX;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 跳转到登录页面
 */

public class GotoSignIn extends CordovaPlugin {

	public static final String ACTION_GOTO_SIGN_IN = "gotoSignIn";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals(ACTION_GOTO_SIGN_IN)) {
			// The first argument must itself be a JSON array, and its first element becomes the
			// URL. For example, [["page.html"]] passes "page.html", while [] or [[]] pass null.
			if (args.length()!= 0 && ((JSONArray)args.get(0)).length() != 0){
				String url = ((JSONArray)args.get(0)).getString(0);
				gotoLoginPageWithWX(url);
			}else {
				gotoLoginPageWithWX(null);
			}
			return true;
		}

		// Unknown actions are delegated to the base CordovaPlugin implementation.
		return super.execute(action, args, callbackContext);
	}
	
	/**
	 * 打开登录页面，并关闭其余页面
	 */
	private void gotoLoginPageWithWX(String sourceURL) {
		Intent intent = new Intent(cordova.getActivity(), LoginPageWithWX.class);
		intent.putExtra("url", sourceURL);
		cordova.getActivity().startActivity(intent);
		ActivityManager.getActivityManager().exitApp(cordova.getActivity());
	}

}
