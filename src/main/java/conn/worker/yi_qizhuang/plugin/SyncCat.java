/*
 * Forwards a number from the web page to the rest of the app as a broadcast with action "syncCat"
 * and the integer in the extra "number".
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SyncCat extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
        // An empty argument list falls through and returns false.
        if (action.equals("syncCat") && args.length() > 0) {
            Intent intent = new Intent("syncCat");
            intent.putExtra("number", args.getInt(0));
            cordova.getActivity().sendBroadcast(intent);
            return true;
        }
        return false;
    }
}
