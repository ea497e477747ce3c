/*
 * For the "clipboard" action, copies the first argument as plain text to the system clipboard,
 * sends an OK result with an empty string to the page, and then shows a long toast confirming the
 * copy.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import conn.worker.yi_qizhuang.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ClipBoard extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("clipboard")) {

			// With null or empty arguments nothing is copied and no result is sent, yet the action
			// is still reported as handled.
			if (args != null && args.length() != 0) {
				String content = args.getString(0);
				ClipboardManager myClipboard = (ClipboardManager) cordova
						.getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData myClip;

				// "text" is only the clip's label; the copied content is args[0] as a string.
				myClip = ClipData.newPlainText("text", content);

				myClipboard.setPrimaryClip(myClip);

				// call back
				PluginResult mPlugin = new PluginResult(PluginResult.Status.OK,
						"");

				callbackContext.sendPluginResult(mPlugin);

				Toast.makeText(cordova.getActivity(), R.string.had_copied,
						Toast.LENGTH_LONG).show();
			}
			return true;
		}
		// Returning false makes Cordova report any other action as invalid.
		return false;
	}

}
