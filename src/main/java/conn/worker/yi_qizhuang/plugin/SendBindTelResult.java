/*
 * Handles the page's report of a phone-binding result: when args[0].result is the string "1", it
 * opens InfoActivity and closes the current activity through ActivityManager, and it never answers
 * the callback.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;

import conn.worker.yi_qizhuang.activity.ActivityManager;
import conn.worker.yi_qizhuang.activity.InfoActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBindTelResult extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Stays false unless the action matches and at least one argument is present; any other
        // result value is marked handled but does nothing.
        boolean handled = false;
        if(action.equals("sendBindTelResult")){
            if(args.length() > 0){
                JSONObject param = args.getJSONObject(0);
                String res = param.getString("result");
                if("1".equals(res)){
                    Intent ints = new Intent(this.cordova.getActivity(), InfoActivity.class);
                    this.cordova.getActivity().startActivity(ints);
                    ActivityManager.getActivityManager().closeActivity(this.cordova.getActivity());
                }
                handled = true;
            }
        }
        return handled;
    }
}
