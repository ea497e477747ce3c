/*
 * Neither the arguments nor the callback context are read, so JavaScript success or error
 * callbacks registered for this plugin are never invoked.
 */
package conn.worker.yi_qizhuang.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 空操作插件，始终返回成功
 */
public class HistoryGo extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		return true;
	}

}
