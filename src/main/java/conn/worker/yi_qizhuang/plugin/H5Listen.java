/*
 * For the "listenSearch" action, hands the calling JavaScript callback context to MainNewActivity
 * through setH5Callback. No result is sent here.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.activity.MainNewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class H5Listen extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("listenSearch")) {
			
			// 设置H5搜索监听回调
			((MainNewActivity) cordova.getActivity()).setH5Callback(callbackContext);
			
			return true;
		}

		return false;
	}

}
