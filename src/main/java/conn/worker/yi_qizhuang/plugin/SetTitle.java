/*
 * Passes a new title from the page to native code as a "setTitle" broadcast that carries the title
 * as an extra.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describ: 重置标题
 */
public class SetTitle extends CordovaPlugin {

    public static final String ACTION_OPEN = "setTitle";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals(ACTION_OPEN)){
            if (args.length() >= 1) {
                JSONObject param = args.getJSONObject(0);
                // Throws JSONException if args[0] has no title string.
                String title = param.getString("title");
                Intent i = new Intent("setTitle");
                i.putExtra("title", title);
                this.cordova.getActivity().sendBroadcast(i);
            }
        }
        // Returns true for every action, so unknown actions are also reported as handled.
        return true;
    }
}
