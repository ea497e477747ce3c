/*
 * Starts one of three native map screens chosen by the action name: the project map, the company
 * map or the my-project map. Each uses an explicit intent with no extras, and the arguments are
 * ignored.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;

import conn.worker.yi_qizhuang.activity.MapCompanyActivity;
import conn.worker.yi_qizhuang.activity.MapMyProjectActivity;
import conn.worker.yi_qizhuang.activity.MapProjectActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 显示本地地图，以便定位。
 *
 */
public class OpenMap extends CordovaPlugin {

	public static final String ACTION_PROJ = "openProjectMap";
	public static final String ACTION_COMPANY = "openCompanyMap";
	public static final String ACTION_MYPROJ = "openMyProjectMap";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals(ACTION_PROJ)) {

			cordova.getActivity().startActivity(
					new Intent(cordova.getActivity(), MapProjectActivity.class));
			
		} else if (action.equals(ACTION_COMPANY)) {
			
			cordova.getActivity().startActivity(
					new Intent(cordova.getActivity(), MapCompanyActivity.class));
			
		} else if (action.equals(ACTION_MYPROJ)) {
			
			cordova.getActivity().startActivity(
					new Intent(cordova.getActivity(), MapMyProjectActivity.class));
		}

		// Unknown actions also return true but start nothing, and no callback result is sent for
		// any action.
		return true;
	}

}
