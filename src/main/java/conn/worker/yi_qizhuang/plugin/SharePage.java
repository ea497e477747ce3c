/*
 * Turns the page's sharePage action into a "sharePage" broadcast with no extras; the page gets no
 * callback.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SharePage extends CordovaPlugin{

    public static final String ACTION_SHARE_PAGE = "sharePage";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean flag = false;
        if(action.equals(ACTION_SHARE_PAGE)){
            Intent i = new Intent("sharePage");
            this.cordova.getActivity().sendBroadcast(i);
            // Only this action counts as handled; all others return false.
            flag=true;
        }
        return flag;
    }

}
