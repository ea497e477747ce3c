/*
 * For the "dial" action, opens the system dialer with the first argument prefilled as a tel:
 * number. ACTION_DIAL only shows the number and does not place the call.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 实现拨打电话功能
 */
public class Dial extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("dial")) {

			// With no arguments the dialer never opens and no callback result is sent.
			if (args != null && args.length() != 0) {
				String number = args.getString(0);
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + number));
				cordova.getActivity().startActivity(intent);
			}

			return true;
		}

		return false;
	}

}
