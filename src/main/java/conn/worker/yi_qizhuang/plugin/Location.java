/*
 * For the "getLocation" action, returns the stored latitude and longitude, read through SPUtils
 * under the keys curLatitude and curLongitude, as one JSON object sent through the success
 * callback.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.util.SPUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已保存的当前位置。
 *
 */
public class Location extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("getLocation")) {
			
			JSONObject json = new JSONObject();
			try {
				// An empty string is the default passed when a coordinate has not been stored.
				json.put("latitude", SPUtils.get(cordova.getActivity(), "curLatitude", ""));
				json.put("longitude", SPUtils.get(cordova.getActivity(), "curLongitude", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			L.d("location plugin:" + json);
			
			// Success is sent even if a put failed; in that case the object lacks the fields that
			// failed.
			callbackContext.success(json);
			return true;
		}
		return false;
	}


}
