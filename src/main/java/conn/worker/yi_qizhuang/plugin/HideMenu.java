/*
 * For the "hideMenu" action, toggles MainNewActivity's mart menu bar. A first argument of 1 passes
 * true to hideMartMenuBar, and any other integer passes false.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.activity.MainNewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 隐藏底部控件
 */
public class HideMenu extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Called without arguments, the action returns false, so Cordova reports it as invalid.
		if (action.equals("hideMenu") && args.length() != 0) {

			int code = args.getInt(0);
			((MainNewActivity) cordova.getActivity()).hideMartMenuBar(cordova.getActivity(), code==1);
			
			return true;
		}
		return false;
	}

}
