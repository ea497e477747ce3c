/*
 * For the "go2AppMenu" action, loads the mart main page into the host Cordova activity's web view.
 * The URL is built by URLPathManager from the current user's open id.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.activity.BaseCordovaActivity;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Go2AppMenu extends CordovaPlugin {
	
	public static final String ACTION = "go2AppMenu";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals(ACTION)) {
			
			// This cast throws ClassCastException if the host activity is not a
			// BaseCordovaActivity.
			BaseCordovaActivity cordovaActivity = (BaseCordovaActivity)cordova.getActivity();
			
			// Go to mart main page.
			cordovaActivity.loadUrl(URLPathManager.getInstance()
					.getPathMartMainPage(cordova.getActivity(),
					User.getInstance().mUserEntity.getOpenId()));

		}
		// Every action, including unknown names, is reported as handled, and no callback result is
		// sent.
		return true;
	}
	
}
